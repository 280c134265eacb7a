/*
 * Shows one drive item's details as plain text in a TextView built in code. createScreen puts the
 * drive args plus the item id in the route, and ItemInfoScreen adds the info flag. onViewCreated
 * reads one joined row from the user's database and writes the file name, the local path, the page
 * and, with the flag, the formatted size.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** A drive item's details: its file, its page and, as the info screen, the file's size. */
public class ItemDetailsFragment extends BaseFragment {

    public static RouteContent createScreen(long miDriveId, long itemId) {
        Bundle args = SettingsNavigator.driveArgs(miDriveId);
        args.putLong("itemId", itemId);
        return new RouteContent(ItemDetailsFragment.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setId(R.id.mi_drive_item_details);
        text.setPadding(32, 32, 32, 32);
        return text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StringBuilder details = new StringBuilder();
        // The LEFT OUTER JOINs keep the drive item's row even when it has no media item or page,
        // and those columns then come back null. The try block closes the cursor.
        try (Cursor c = DatabaseManager.getInstance(requireContext()).getUserDatabase().rawQuery(
                "SELECT media_item_file_name, media_item_local_file_path, media_item_file_size, mi_drive_page_name"
                        + " FROM mi_drive_items LEFT OUTER JOIN media_items ON mi_drive_item_media_item_id=media_item_id"
                        + " LEFT OUTER JOIN mi_drive_pages ON mi_drive_item_page_id=mi_drive_page_id"
                        + " WHERE mi_drive_item_id=?", new String[] {String.valueOf(getLongArg("itemId", 0))})) {
            // When no item matches, the text stays empty.
            if (c.moveToFirst()) {
                details.append(c.getString(0)).append('\n').append(c.getString(1));
                // Column 3 is the page name, so the page line appears only when a page was joined.
                if (!c.isNull(3)) {
                    details.append('\n').append(getString(R.string.mi_drive_item_page, c.getString(3)));
                }
                if (getBooleanArg("info", false)) {
                    details.append('\n').append(android.text.format.Formatter.formatFileSize(requireContext(), c.getLong(2)));
                }
            }
        }
        ((TextView) view).setText(details);
    }
}
