package unnamed;

import android.view.View;

/** The button that opens the actions menu. */
public class MoreActionButton extends ActionButtons {

    public MoreActionButton(int layoutRes, View.OnClickListener listener) {
        super(layoutRes, listener);
    }
}
