/*
 * Holds a folder's header values and formats them into a plural title and a details line using
 * string resources.
 */
package unnamed;

import android.content.res.Resources;

import com.brirotix.gallery.R;

/** What a folder's header tells: its name, path, item count and size, and its state bits. */
public final class ContainerInfo {
    public final String name;
    public final String path;
    public final int count;
    public final long size;
    public final int state;
    public final Resources resources;

    public ContainerInfo(Resources resources, String name, String path, int count, long size, int state) {
        this.resources = resources;
        this.name = name;
        this.path = path;
        this.count = count;
        this.size = size;
        this.state = state;
    }

    public String getTitle() {
        // count both picks the plural form and fills the text.
        return resources.getQuantityString(R.plurals.folder_header_title, count, name, count);
    }

    public String getDetails() {
        // The size is divided by 1024 with integer division, so 5000 gives 4.
        return resources.getString(R.string.folder_details, name, path, count, size / 1024);
    }
}
