package unnamed;

/** Why an avatar update did not succeed: the server rejected the image, or the update failed. */
public final class SetAvatarResult {
    private static final SetAvatarResult REJECTED = new SetAvatarResult("rejected");
    private static final SetAvatarResult ERROR = new SetAvatarResult("error");

    public final String status;

    private SetAvatarResult(String status) {
        this.status = status;
    }

    public static SetAvatarResult rejected() {
        return REJECTED;
    }

    public static SetAvatarResult error() {
        return ERROR;
    }

    @Override
    public String toString() {
        return status;
    }
}
