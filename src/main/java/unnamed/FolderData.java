package unnamed;

import android.util.LongSparseArray;

/** One device folder's name and media items, keyed by media id. */
public class FolderData {
    public String name;
    public LongSparseArray<MediaItem> items = new LongSparseArray<>();
    public boolean loaded;
}
