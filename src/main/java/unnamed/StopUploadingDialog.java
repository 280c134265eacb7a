package unnamed;

/** Asks before a device folder's items stop uploading on their own. */
public class StopUploadingDialog extends StartUploadingDialog {

    public static StopUploadingDialog newInstance(long folderId, String folderName) {
        return withArgs(new StopUploadingDialog(), folderId, folderName);
    }

    @Override
    public boolean isStart() {
        return false;
    }
}
