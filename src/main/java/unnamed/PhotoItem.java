package unnamed;

import java.io.File;

/** A photo of the device's media, shown as a thumbnail. */
public final class PhotoItem {
    public final File file;
    public final PhotoItem source;

    public PhotoItem(File file, PhotoItem source) {
        this.file = file;
        this.source = source;
    }

    public boolean hasOwnThumbnail() {
        return source == null || file.isFile();
    }
}
