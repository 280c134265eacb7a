/*
 * Builds one of three confirmation dialogs for a collection, chosen by the "kind" argument that
 * show() also uses as the fragment tag: rename, remove, or take items out. Each positive button
 * calls a static helper that writes to the user database and then notifies both the collections
 * URI and the media items URI. Removing only sets state bit 8, so the row stays, and lists that
 * filter on that bit stop showing it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;

/** The confirmations of a collection's changes: remove (state bit 8), rename, take items out. */
public class CollectionEdits extends DialogFragment {
    public static final int REMOVED = 8;

    /**
     * items may be null for rename and remove, since only the take-out dialog reads it.
     */
    static void show(androidx.fragment.app.FragmentManager manager, String kind, MediaCollection collection, long[] items) {
        CollectionEdits dialog = new CollectionEdits();
        Bundle args = new Bundle();
        args.putString("kind", kind);
        args.putLong("id", collection.getId());
        args.putString("name", collection.getName());
        args.putLongArray("items", items);
        dialog.setArguments(args);
        dialog.show(manager, kind);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final String kind = args.getString("kind");
        final long id = args.getLong("id");
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setNegativeButton(android.R.string.cancel, null);
        // Any kind that is neither the rename tag nor the remove tag falls through to the
        // take-out-items dialog.
        if (RenameDialog.TAG.equals(kind)) {
            final EditText name = new EditText(requireContext());
            name.setId(R.id.collection_name);
            name.setText(args.getString("name"));
            // The name is trimmed when OK is pressed. An all-blank entry becomes empty, and
            // rename() ignores it.
            return builder.setTitle(R.string.action_rename).setView(name)
                    .setPositiveButton(R.string.action_rename, (d, w) -> rename(requireContext(), id, name.getText().toString().trim()))
                    .create();
        }
        if (RemoveDialog.TAG.equals(kind)) {
            return builder.setMessage(getString(R.string.collection_remove_confirm, args.getString("name")))
                    .setPositiveButton(R.string.action_remove, (d, w) -> {
                        remove(requireContext(), id);
                        // After removal, the screen hosting this dialog is popped, but only while
                        // its fragment manager has not saved state, because popBackStack would
                        // throw IllegalStateException after that.
                        Fragment screen = getParentFragment();
                        if (screen != null && !screen.getParentFragmentManager().isStateSaved()) {
                            screen.getParentFragmentManager().popBackStack();
                        }
                    }).create();
        }
        final long[] items = args.getLongArray("items");
        // The count is passed twice: once to pick the plural form, and once as the first format
        // argument before the name.
        return builder.setMessage(getResources().getQuantityString(R.plurals.collection_remove_items_confirm,
                items.length, items.length, args.getString("name")))
                .setPositiveButton(R.string.action_remove_from_collection, (d, w) -> removeItems(requireContext(), id, items))
                .create();
    }

    public static void rename(Context context, long id, String name) {
        // An empty name leaves the collection unchanged and sends no notification.
        if (name.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(CollectionColumns.NAME.name, name);
        update(context, id, values);
    }

    public static void remove(Context context, long id) {
        // OR keeps the other state bits, and COALESCE first turns a NULL state into 0, because
        // NULL | 8 stays NULL in SQL. For example, state 2 becomes 10.
        DatabaseManager.getInstance(context).getUserDatabase().execSQL("UPDATE " + CollectionColumns.SCHEMA.name + " SET "
                + CollectionColumns.FLAGS.name + " = COALESCE(" + CollectionColumns.FLAGS.name + ", 0) | ? WHERE "
                + CollectionColumns.ID.name + " = ?", new Object[]{REMOVED, id});
        notifyChanged(context);
    }

    public static void removeItems(Context context, long id, long[] items) {
        // Runs one delete per item; an item not in the collection deletes nothing. The
        // notification is sent once, after the loop.
        for (long item : items) {
            DatabaseManager.getInstance(context).getUserDatabase().delete(CollectionItemColumns.SCHEMA.name,
                    CollectionItemColumns.COLLECTION_ID.name + " = ? AND " + CollectionItemColumns.MEDIA_ITEM_ID.name + " = ?",
                    new String[]{String.valueOf(id), String.valueOf(item)});
        }
        notifyChanged(context);
    }

    static void update(Context context, long id, ContentValues values) {
        DatabaseManager.getInstance(context).getUserDatabase().update(CollectionColumns.SCHEMA.name, values,
                CollectionColumns.ID.name + " = ?", new String[]{String.valueOf(id)});
        notifyChanged(context);
    }

    static void notifyChanged(Context context) {
        context.getContentResolver().notifyChange(CollectionsTable.URI, null);
        // The media items URI is notified as well, because queries of a collection's items, such
        // as ClusterItemLoader's, go through that URI.
        context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
    }
}
