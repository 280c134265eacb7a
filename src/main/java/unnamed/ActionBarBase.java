/*
 * Builds a horizontal bar with two child slots: a weighted custom slot that shows one
 * caller-supplied view and stays gone while none is set, and an end-aligned row of action button
 * views. setCustomLayout swaps the custom view and reports the change to subclasses through
 * onCustomLayoutChanged. setActionButtons replaces the row with views taken from ActionButtons
 * objects, and keeps those objects so that updateActions can reapply their state later. The
 * constructor builds both slots but adds neither of them, so addSlots has to run before either one
 * appears.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** The bar's frame: a custom layout slot that replaces the title row while set, and the actions. */
public class ActionBarBase extends LinearLayout {

    public final FrameLayout customSlot;
    public final LinearLayout actions;
    public View customLayout;
    /**
     * Empty rather than null, so updateActions can loop safely before any buttons are set.
     */
    private ActionButtons[] actionButtons = new ActionButtons[0];

    public ActionBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        customSlot = new FrameLayout(context);
        customSlot.setVisibility(GONE);
        actions = new LinearLayout(context);
        actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    protected void addSlots() {
        // A zero width with weight 1 lets the custom slot take all the space left after the
        // actions row, which only wraps its content.
        addView(customSlot, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        addView(actions, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCustomLayout(View layout) {
        // Setting the same view again, including null twice, returns early, so
        // onCustomLayoutChanged fires only on a real change.
        if (customLayout == layout) {
            return;
        }
        customSlot.removeAllViews();
        customLayout = layout;
        if (layout != null) {
            // A view can have only one parent, and addView throws if it is still attached
            // elsewhere, so it is detached first.
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            customSlot.addView(layout);
        }
        customSlot.setVisibility(layout != null ? VISIBLE : GONE);
        onCustomLayoutChanged(layout != null);
    }

    protected void onCustomLayoutChanged(boolean shown) {
    }

    public void setActionButtons(ActionButtons... buttons) {
        clearActions();
        // Kept so that updateActions and clearActions work on the same set that is shown.
        actionButtons = buttons;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ActionButtons button : buttons) {
            // getView inflates only once per ActionButtons and returns the same view after that,
            // so a button set again is moved here rather than duplicated; the parent check below
            // detaches it from its previous place.
            View view = button.getView(inflater);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            actions.addView(view);
        }
    }

    public void clearActions() {
        actions.removeAllViews();
        actionButtons = new ActionButtons[0];
    }

    public void updateActions() {
        for (ActionButtons button : actionButtons) {
            button.apply();
        }
    }

    public void reset() {
        // Only the custom layout is cleared; the action buttons stay as they are.
        setCustomLayout(null);
    }
}
