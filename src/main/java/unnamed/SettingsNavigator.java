/*
 * Builds RouteContent values, each naming a screen by class or class-name string, with its
 * argument Bundle. Drive routes carry miDriveId plus pageId, invite or share. Sections choose
 * their screen in a switch. The Screens and Music holders group the account and music routes.
 */
package unnamed;

import android.os.Bundle;

import com.brirotix.gallery.R;

/** The main screen's routes; a section's screen gets int argument "section" (its ordinal) and "tablet". */
public final class SettingsNavigator {

    public static final SettingsNavigator INSTANCE = new SettingsNavigator();

    private SettingsNavigator() {
    }

    public RouteContent rootScreen() {
        // The first screen is the drive-list section, with the tablet flag read from the device at
        // call time.
        return section(SidebarSection.miDrive, DeviceUtils.isTabletDevice());
    }

    static Bundle driveArgs(long miDriveId) {
        Bundle args = new Bundle();
        args.putLong("miDriveId", miDriveId);
        return args;
    }

    public RouteContent miDriveItem(long miDriveId, long pageId) {
        Bundle args = driveArgs(miDriveId);
        args.putLong("pageId", pageId);
        // Tablets get a separate items screen; both screens receive miDriveId and pageId.
        return new RouteContent(DeviceUtils.isTabletDevice() ? "unnamed.MiDriveItemsTabletFragment"
                : "unnamed.MiDriveItemsFragment", args);
    }

    public RouteContent membersScreen(long miDriveId) {
        // Members, invite and share all open DrawerMembersFragment; the invite or share boolean
        // picks the mode, and the plain members route has neither.
        return new RouteContent(DrawerMembersFragment.class, driveArgs(miDriveId));
    }

    public RouteContent inviteScreen(long miDriveId) {
        Bundle args = driveArgs(miDriveId);
        args.putBoolean("invite", true);
        return new RouteContent(DrawerMembersFragment.class, args);
    }

    public RouteContent shareScreen(long miDriveId) {
        Bundle args = driveArgs(miDriveId);
        args.putBoolean("share", true);
        return new RouteContent(DrawerMembersFragment.class, args);
    }

    static Bundle sectionArgs(SidebarSection section, boolean tablet) {
        Bundle args = new Bundle();
        // The section is sent as its ordinal, so reordering SidebarSection constants changes what
        // a saved Bundle decodes to.
        args.putInt("section", section.ordinal());
        args.putBoolean("tablet", tablet);
        return args;
    }

    public static RouteContent section(SidebarSection section, boolean tablet) {
        String screen;
        // Each branch ends in sectionArgs, so every section screen receives both section and
        // tablet.
        switch (section) {
            case deviceFolders:
                screen = "unnamed.FoldersFragment";
                break;
            case miDrive:
                screen = "unnamed.MiDriveListFragment";
                break;
            case account:
                screen = "unnamed.AccountSettingsFragment";
                break;
            case discover:
                screen = "com.brirotix.discover.DiscoverFragment";
                break;
            case music:
                screen = "com.brirotix.music.MusicFragment";
                break;
            default:
                // all, photos, videos and favorites: the home grid, filtered by the section.
                screen = "unnamed.HomeFragment";
                break;
        }
        return new RouteContent(screen, sectionArgs(section, tablet));
    }

    public static String sectionTag(SidebarSection section) {
        // The tag uses the constant's name, for example section_photos, so it stays the same when
        // constants are reordered, unlike the ordinal.
        return "section_" + section.name();
    }

    public static RouteContent uploads() {
        // The screen receives a null Bundle.
        return new RouteContent("unnamed.UploadFragment", null);
    }

    public static final class Screens {

        private Screens() {
        }

        public static RouteContent account() {
            // The account route always sets tablet to false, whatever the device.
            return section(SidebarSection.account, false);
        }

        public static RouteContent uploadSettings() {
            return new RouteContent(UploadSettingsFragment.class, null);
        }

        public static RouteContent plan() {
            return new RouteContent(PlanInfoFragment.class, null);
        }

        /**
         * These screens receive only a title resource, under UnavailableScreenFragment.ARG_TITLE.
         */
        private static RouteContent titled(String screen, int title) {
            Bundle args = new Bundle();
            args.putInt(UnavailableScreenFragment.ARG_TITLE, title);
            return new RouteContent(screen, args);
        }

        public static RouteContent backup() {
            return titled("unnamed.BackupSettingsFragment", R.string.account_settings_backup);
        }

        public static RouteContent referFriend() {
            return titled("unnamed.ReferFriendFragment", R.string.account_settings_refer_friend);
        }

        public static RouteContent security() {
            return titled("unnamed.SecuritySettingsFragment", R.string.account_settings_security);
        }

        public static RouteContent privacyPermissions() {
            return titled("unnamed.PrivacyPermissionsFragment", R.string.account_settings_privacy_permissions);
        }

        public static RouteContent editAccount() {
            return titled("unnamed.EditAccountFragment", R.string.account_settings_edit_account);
        }
    }

    public static final class Music {

        private Music() {
        }

        private static RouteContent album(Bundle args) {
            // Every album route is also tagged as the music section, besides the name, artist or
            // id that identifies the album.
            args.putInt("section", SidebarSection.music.ordinal());
            return new RouteContent("com.brirotix.music.AlbumFragment", args);
        }

        public static RouteContent album(String name, String artist) {
            Bundle args = new Bundle();
            args.putString("album", name);
            args.putString("artist", artist);
            return album(args);
        }

        public static RouteContent albumNamed(String name) {
            Bundle args = new Bundle();
            args.putString("album", name);
            return album(args);
        }

        public static RouteContent albumWithId(long id) {
            Bundle args = new Bundle();
            args.putLong("albumId", id);
            return album(args);
        }

        public static String player() {
            // Returns a tag string, not a route.
            return "music_player";
        }

        public static RouteContent playlist() {
            return new RouteContent("com.brirotix.music.PlaylistFragment", sectionArgs(SidebarSection.music, false));
        }
    }
}
