/*
 * A FrameLayout that holds at most one custom layout besides its own children. setCustomLayout
 * removes the previous one, then adds the new one at full width and height; added last, it is
 * drawn above the other children. Setting the current layout again does nothing, and null just
 * removes it.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The home grid's top bar; a set custom layout (the selection toolbar) covers its own views. */
public class HomeToolbar extends FrameLayout {

    public View customLayout;

    public HomeToolbar(Context context) {
        super(context);
    }

    public HomeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomLayout(View layout) {
        if (customLayout == layout) {
            return;
        }
        if (customLayout != null) {
            removeView(customLayout);
        }
        customLayout = layout;
        if (layout != null) {
            addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getCustomLayout() {
        return customLayout;
    }
}
