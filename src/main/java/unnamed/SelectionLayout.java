/*
 * Builds a dark horizontal bar in the toolbar's context, with a white count label first and action
 * views after it. setActions swaps the views that follow the label, and setSelection rewrites the
 * label from a formatted string resource.
 */
package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

import java.util.List;

/** The selection toolbar: how many of the items are selected, then the actions. */
public class SelectionLayout extends LinearLayout {

    public final TextView countView;
    public List<View> actions;

    public SelectionLayout(View toolbar) {
        super(toolbar.getContext());
        setId(R.id.home_selection_layout);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        countView = new TextView(getContext());
        countView.setId(R.id.home_selection_count);
        countView.setTextColor(Color.WHITE);
        // Width 0 with weight 1 makes the label take all spare width, which pushes the actions to
        // the right end.
        addView(countView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setActions(List<View> actions) {
        // Passing the same list instance again changes nothing. Otherwise the old actions are
        // removed before the new ones are added.
        if (actions == this.actions) {
            return;
        }
        if (this.actions != null) {
            for (View action : this.actions) {
                removeView(action);
            }
        }
        this.actions = actions;
        for (View action : actions) {
            // A view can have only one parent, and adding one that is still attached elsewhere
            // would throw, so it is detached first.
            if (action.getParent() != null) {
                ((android.view.ViewGroup) action.getParent()).removeView(action);
            }
            addView(action);
        }
    }

    public void setSelection(int selected, int total) {
        countView.setText(getResources().getString(R.string.home_selection_count, selected, total));
    }
}
