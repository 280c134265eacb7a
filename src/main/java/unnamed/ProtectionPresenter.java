/*
 * Records whether a selection is open and forwards sidebar calls to the host activity. reset, hide
 * and reload each do nothing unless the activity is a SidebarActivity.
 */
package unnamed;

import android.app.Activity;

import com.brirotix.ui.sidebar.SidebarActivity;

/** The host activity's side of a selection: the sidebar leaves navigation mode while it is open. */
public class ProtectionPresenter {

    public final Activity activity;
    public boolean enabled;

    public ProtectionPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setEnabled(boolean open) {
        enabled = open;
        // Opening also resets the sidebar's navigation; closing only clears the flag.
        if (open) {
            reset();
        }
    }

    public void reset() {
        if (activity instanceof SidebarActivity) {
            ((SidebarActivity) activity).resetNavigation();
        }
    }

    public void hide() {
        if (activity instanceof SidebarActivity) {
            ((SidebarActivity) activity).hideSidebarList(false);
        }
    }

    public void reload() {
        if (activity instanceof SidebarActivity) {
            ((SidebarActivity) activity).refreshSidebar();
        }
    }
}
