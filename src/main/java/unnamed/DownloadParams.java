package unnamed;

/** The media items to keep a device copy of. */
public class DownloadParams {
    public long[] ids = new long[0];

    public void setIds(long[] ids) {
        this.ids = ids;
    }
}
