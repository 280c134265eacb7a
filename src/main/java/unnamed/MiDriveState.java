package unnamed;

/** What a drive's screen knows of the drive's chat and sharing. */
public final class MiDriveState {

    private final MiDriveItemsBaseFragment fragment;

    MiDriveState(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
    }

    /** Marks the drive's chat read (false) up to its last message. */
    public void setHasUnseenComments(boolean unseen) {
        if (!unseen) {
            MiDriveActions.markChatRead(fragment.requireContext(), fragment.getMiDriveId());
        }
    }

    /** The drive has members besides its owner. */
    public boolean isShared() {
        MiDrive drive = fragment.getMiDrive();
        return drive != null && drive.members.size() > 1;
    }
}
