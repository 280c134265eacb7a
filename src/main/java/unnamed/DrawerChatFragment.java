package unnamed;

/** The drive's chat in the tablet drawer; a page is its own current screen. */
public class DrawerChatFragment extends MiDriveCommentsFragment {

    @Override
    public AppFragment getCurrentFragment() {
        return this;
    }
}
