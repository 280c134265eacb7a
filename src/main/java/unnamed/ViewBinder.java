/*
 * Wires the drawer-state text of the tablet drive screen. A click flips the fragment's drawer, and
 * update labels it close while the drawer is open and open while it is shut. bind must run before
 * update.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** The tablet drive screen's panel button that opens and closes the drawer. */
public final class ViewBinder {

    private final MiDriveItemsTabletFragment fragment;
    private TextView drawerState;

    public ViewBinder(MiDriveItemsTabletFragment fragment) {
        this.fragment = fragment;
    }

    public void bind(View view) {
        drawerState = view.findViewById(R.id.mi_drive_content_panel_drawer_state);
        drawerState.setOnClickListener(v -> fragment.setDrawerOpened(!fragment.drawerLayout.isDrawerOpened()));
    }

    public void update() {
        drawerState.setText(fragment.drawerLayout.isDrawerOpened() ? R.string.mi_drive_drawer_close : R.string.mi_drive_drawer_open);
    }
}
