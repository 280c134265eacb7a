package unnamed;

/** Takes one media item out of the MiDrive of the given name, once the user confirms. */
public class RemoveFromMiDriveRequest extends RemoveFromCollectionRequest {

    public static final String TAG = "RemoveFromMiDrive";

    @Override
    boolean inMiDrive() {
        return true;
    }
}
