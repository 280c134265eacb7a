/*
 * Writes the drive screen's subtitle: the plural item count, prefixed with the page's name when
 * the fragment is filtered. The page name is looked up in the user database.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** The tablet drive screen's header line: the page shown, or the count of the drive's items. */
public final class ContentPresenter {

    private final MiDriveItemsBaseFragment fragment;

    public ContentPresenter(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void update() {
        View view = fragment.getView();
        // Nothing is drawn until the view exists and the drive is loaded.
        if (view == null || fragment.getMiDrive() == null) {
            return;
        }
        TextView line = view.findViewById(R.id.mi_drive_items_subtitle);
        // The count is passed twice: once to pick the plural form and once as the format argument.
        String text = fragment.getResources().getQuantityString(R.plurals.mi_drive_item_count,
                fragment.getItemCount(), fragment.getItemCount());
        if (fragment.isFiltered()) {
            text = fragment.getString(R.string.mi_drive_item_page, pageName(fragment.getPageId())) + " · " + text;
        }
        line.setText(text);
    }

    private String pageName(long pageId) {
        try (android.database.Cursor c = DatabaseManager.getInstance(fragment.requireContext()).getUserDatabase().rawQuery(
                "SELECT mi_drive_page_name FROM mi_drive_pages WHERE mi_drive_page_id=?", new String[] {String.valueOf(pageId)})) {
            // Runs synchronously on the calling thread; a page id with no row gives an empty name.
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
