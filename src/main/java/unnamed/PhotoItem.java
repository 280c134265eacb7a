package unnamed;

import java.io.File;

/** A photo of the device's media, shown as a thumbnail. */
public final class PhotoItem {
    public final File file;
    /** The item this one was made from (an edited copy's original), or null. */
    public final PhotoItem source;

    public PhotoItem(File file, PhotoItem source) {
        this.file = file;
        this.source = source;
    }

    /** A copy whose own file is gone shows its source's thumbnail. */
    public boolean hasOwnThumbnail() {
        return source == null || file.isFile();
    }
}
