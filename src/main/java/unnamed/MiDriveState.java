package unnamed;

/** What a drive's screen knows of the drive's chat and sharing. */
public final class MiDriveState {

    private final MiDriveItemsBaseFragment fragment;

    MiDriveState(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setHasUnseenComments(boolean unseen) {
        if (!unseen) {
            MiDriveActions.markChatRead(fragment.requireContext(), fragment.getMiDriveId());
        }
    }

    public boolean isShared() {
        MiDrive drive = fragment.getMiDrive();
        return drive != null && drive.members.size() > 1;
    }
}
