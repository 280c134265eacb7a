package unnamed;

import android.os.Bundle;

/**
 * The routes of the main screen. A section's screen gets its ordinal as the int argument
 * "section" and the layout as "tablet".
 */
public final class SettingsNavigator {

    private SettingsNavigator() {
    }

    static Bundle sectionArgs(SidebarSection section, boolean tablet) {
        Bundle args = new Bundle();
        args.putInt("section", section.ordinal());
        args.putBoolean("tablet", tablet);
        return args;
    }

    public static RouteContent section(SidebarSection section, boolean tablet) {
        String screen;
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
        return "section_" + section.name();
    }

    public static RouteContent uploads() {
        return new RouteContent("unnamed.UploadFragment", null);
    }

    /** The account settings and the screens it opens. */
    public static final class Screens {

        private Screens() {
        }

        public static RouteContent account() {
            return section(SidebarSection.account, false);
        }

        public static RouteContent uploadSettings() {
            return new RouteContent("unnamed.UploadSettingsFragment", null);
        }
    }

    /** The music screens. */
    public static final class Music {

        private Music() {
        }

        /** An album's screen stays in the music section. */
        private static RouteContent album(Bundle args) {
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

        /** The tag of the player's root. */
        public static String player() {
            return "music_player";
        }

        public static RouteContent playlist() {
            return new RouteContent("com.brirotix.music.PlaylistFragment", sectionArgs(SidebarSection.music, false));
        }
    }
}
