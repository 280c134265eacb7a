/*
 * Reaches the bar through activity.getNavigationBtn() on every call and acts on that bar's actions
 * row. Each method does nothing while getNavigationBtn() returns null.
 */
package unnamed;

import android.view.View;

import com.brirotix.notification.NotificationActivity;

/** Hides, shows, enables and disables the viewer's action buttons in the activity's action bar. */
public class ActionsController {

    public final NotificationActivity activity;

    public ActionsController(NotificationActivity activity) {
        this.activity = activity;
    }

    public void hide() {
        if (activity.getNavigationBtn() != null) {
            activity.getNavigationBtn().actions.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (activity.getNavigationBtn() != null) {
            activity.getNavigationBtn().actions.setVisibility(View.VISIBLE);
        }
    }

    public void setEnabled(boolean enabled) {
        if (activity.getNavigationBtn() != null) {
            // Disabling the row does not disable its children, so each child view is set as well.
            // A later ActionButtons.apply sets a child back from its own enabled flag.
            activity.getNavigationBtn().actions.setEnabled(enabled);
            for (int i = 0; i < activity.getNavigationBtn().actions.getChildCount(); i++) {
                activity.getNavigationBtn().actions.getChildAt(i).setEnabled(enabled);
            }
        }
    }
}
