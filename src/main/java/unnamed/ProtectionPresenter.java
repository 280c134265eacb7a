package unnamed;

import android.app.Activity;

import com.brirotix.ui.sidebar.SidebarActivity;

/**
 * The host activity's side of a screen's selection: while the selection is open the sidebar's
 * navigation mode is left, so its gestures don't act on the selected items; hide closes the
 * sidebar list, reload reads the sidebar's sections again.
 */
public class ProtectionPresenter {

    public final Activity activity;
    public boolean enabled;

    public ProtectionPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setEnabled(boolean open) {
        enabled = open;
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
