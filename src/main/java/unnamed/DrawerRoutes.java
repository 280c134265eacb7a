/*
 * Builds the RouteContent for each drawer page: the page class, plus arguments holding its title
 * and, when given, the drive id. pages() and the two toolbar variants pass Long.MIN_VALUE, so
 * their arguments carry no drive id.
 */
package unnamed;

import android.os.Bundle;

import com.brirotix.gallery.R;

/** The routes of a tablet drive's drawer; a route without a drive id gets the drawer's. */
public final class DrawerRoutes {

    private DrawerRoutes() {
    }

    static RouteContent route(Class<? extends androidx.fragment.app.Fragment> page, int title, long miDriveId) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        // Long.MIN_VALUE means no id, so the key is left out instead of being stored. For example,
        // chat(7) carries miDriveId 7, while pages() carries only the title.
        if (miDriveId != Long.MIN_VALUE) {
            args.putLong("miDriveId", miDriveId);
        }
        return new RouteContent(page, args);
    }

    public static RouteContent chat(long miDriveId) {
        return route(DrawerChatFragment.class, R.string.mi_drive_drawer_chat, miDriveId);
    }

    public static RouteContent pages() {
        return route(DrawerPagesFragment.class, R.string.mi_drive_drawer_pages, Long.MIN_VALUE);
    }

    public static RouteContent membersToolbar() {
        return route(DrawerMembersFragment.class, R.string.mi_drive_drawer_members, Long.MIN_VALUE);
    }

    public static RouteContent members(long miDriveId) {
        return route(DrawerMembersFragment.class, R.string.mi_drive_drawer_members, miDriveId);
    }

    public static RouteContent settingsToolbar() {
        return route(DrawerSettingsFragment.class, R.string.mi_drive_drawer_settings, Long.MIN_VALUE);
    }

    public static RouteContent settings(long miDriveId) {
        return route(DrawerSettingsFragment.class, R.string.mi_drive_drawer_settings, miDriveId);
    }

    public static RouteContent editLayout(long miDriveId) {
        return route(DrawerEditLayoutFragment.class, R.string.mi_drive_drawer_edit_layout, miDriveId);
    }
}
