/*
 * Lists targets read from a table named in the schema argument and links the given items to the
 * one picked. create packs the title, schema, mask and item ids into the arguments. onCreateDialog
 * queries the targets and fills targetIds in the same order as the shown names, so a click index
 * maps back to an id. addTo skips items already linked, inserts the rest, then notifies the items
 * URI and requests a sync.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brirotix.sync.ActionService;

import java.util.ArrayList;
import java.util.List;

/** Lists the user's collections or drives and adds the items to the chosen one, skipping those in it. */
public class AddToTargetDialog extends DialogFragment {

    public static final String TAG = "AddToTargetDialog";

    /**
     * schema must hold seven names in this order: target table, id column, name column, flags
     * column, link table, link target column, link item column. Rows whose flags share any bit
     * with hiddenMask are not listed.
     */
    public static AddToTargetDialog create(int title, String[] schema, int hiddenMask, long[] itemIds) {
        final AddToTargetDialog dialog = new AddToTargetDialog();
        final Bundle args = new Bundle();
        args.putInt("title", title);
        args.putStringArray("schema", schema);
        args.putInt("hidden", hiddenMask);
        args.putLongArray("items", itemIds);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Runs parallel to the names list built in onCreateDialog: entry i is the id of the target
     * shown at position i.
     */
    public final List<Long> targetIds = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] s = requireArguments().getStringArray("schema");
        final List<String> names = new ArrayList<>();
        // Keeps only rows where (flags & mask) = 0, sorted by the name column. With mask 4096, a
        // row with flags 4097 is dropped and a row with flags 1 is kept.
        try (Cursor cursor = db().query(s[0], new String[]{s[1], s[2]}, "(" + s[3] + " & ?) = 0",
                new String[]{String.valueOf(requireArguments().getInt("hidden"))}, null, null, s[2])) {
            while (cursor.moveToNext()) {
                targetIds.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getInt("title"))
                .setNegativeButton(android.R.string.cancel, null);
        // With no targets the dialog shows a message instead of a list, and only Cancel is
        // offered.
        if (names.isEmpty()) {
            builder.setMessage(com.brirotix.gallery.R.string.add_to_none);
        } else {
            builder.setItems(names.toArray(new CharSequence[0]), (d, which) -> addTo(targetIds.get(which)));
        }
        return builder.create();
    }

    public SQLiteDatabase db() {
        return DatabaseManager.getInstance(requireContext()).getUserDatabase();
    }

    /**
     * Each item is looked up in the link table by the pair (target, item); pairs that exist are
     * skipped and the others are inserted one by one. For example, items {1, 2} where 2 is already
     * linked insert only item 1.
     */
    public void addTo(long targetId) {
        final String[] s = requireArguments().getStringArray("schema");
        final long[] items = requireArguments().getLongArray("items");
        final SQLiteDatabase db = db();
        for (long item : items) {
            try (Cursor cursor = db.query(s[4], new String[]{s[6]}, s[5] + " = ? AND " + s[6] + " = ?",
                    new String[]{String.valueOf(targetId), String.valueOf(item)}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    continue;
                }
            }
            final ContentValues values = new ContentValues();
            values.put(s[5], targetId);
            values.put(s[6], item);
            db.insert(s[4], null, values);
        }
        // The notify and the sync cover the whole items array, skipped items included.
        requireContext().getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
        MediaActions.sync(requireContext(), ActionService.ACTION_SYNC_ITEMS, items);
    }
}
