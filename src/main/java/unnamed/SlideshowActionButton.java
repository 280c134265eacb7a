package unnamed;

import android.view.View;

import com.brirotix.gallery.R;

/** Starts or stops the slideshow; checked while it runs. */
public class SlideshowActionButton extends ActionButtons {

    public SlideshowActionButton(View.OnClickListener listener) {
        super(R.layout.action_slideshow, listener);
    }
}
