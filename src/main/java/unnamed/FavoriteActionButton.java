package unnamed;

import android.view.View;

import com.brirotix.gallery.R;

/** The favorite star; checked when the item is a favorite (a tap then removes it). */
public class FavoriteActionButton extends ActionButtons {

    public FavoriteActionButton(View.OnClickListener listener) {
        super(R.layout.action_favorite, listener);
    }
}
