/*
 * Because each ordinal is stored as an argument, reordering or inserting constants changes which
 * section a stored value means. divider and none have no string resource (0), and none stands for
 * "nothing selected" in SidebarAdapter.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.brirotix.gallery.R;

/** The sidebar's rows; the ordinal is each section screen's "section" argument; null title: default. */
public enum SidebarSection {
    all(R.string.sidebar_all),
    photos(R.string.sidebar_photos),
    videos(R.string.sidebar_videos),
    music(R.string.sidebar_music),
    divider(0),
    miDrive(R.string.sidebar_mi_drive),
    favorites(R.string.sidebar_favorites),
    deviceFolders(R.string.sidebar_device_folders),
    discover(R.string.sidebar_discover),
    account(R.string.sidebar_account_default),
    none(0);

    public final int titleRes;
    /**
     * title, icon and count can be changed on the shared enum constants, so one assignment affects
     * every place that shows that section.
     */
    public String title;
    public Drawable icon;
    public int count;

    SidebarSection(int titleRes) {
        this.titleRes = titleRes;
    }
}
