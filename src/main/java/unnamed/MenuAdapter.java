/*
 * Shows or hides the home top menu's fixed entries so that only the sections passed to setEntries
 * are visible.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.brirotix.gallery.R;

import java.util.List;

/** The entries of the home top menu: the menu shows only the sections the account offers. */
public class MenuAdapter {

    /**
     * ENTRY_IDS and SECTIONS are parallel arrays: index i pairs a menu view id with its section,
     * so both must keep the same length and order.
     */
    public static final int[] ENTRY_IDS = {R.id.home_menu_photos, R.id.home_menu_videos,
            R.id.home_menu_music, R.id.home_menu_discover, R.id.home_menu_favorites,
            R.id.home_menu_device_folders};
    public static final SidebarSection[] SECTIONS = {SidebarSection.photos, SidebarSection.videos,
            SidebarSection.music, SidebarSection.discover, SidebarSection.favorites,
            SidebarSection.deviceFolders};

    public final ViewGroup menu;

    public MenuAdapter(ViewGroup menu) {
        this.menu = menu;
    }

    public void setEntries(List<SidebarSection> entries) {
        for (int i = 0; i < ENTRY_IDS.length; i++) {
            View entry = menu.findViewById(ENTRY_IDS[i]);
            // An entry id that this menu layout does not contain is skipped.
            if (entry != null) {
                // For example, entries [photos, music] shows indexes 0 and 2 and hides the other
                // four.
                entry.setVisibility(entries.contains(SECTIONS[i]) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
