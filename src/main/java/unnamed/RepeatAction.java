/*
 * record turns the id arrays of a finished add into a RepeatAction kept in the static last field,
 * which the repeat drop target reads. The title is looked up in the collections or the mi_drives
 * table, depending on the action, using the first id of targets followed by extras.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** What the repeat drop target offers: the last add, its title and the collections it went to. */
public class RepeatAction {

    public final RepeatRequest request;
    public final String title;
    public final String collectionsInfo;

    public static RepeatAction last;

    public static void record(Context context, PendingAction action, long[] targetIds, long[] extraIds) {
        List<Long> targets = new ArrayList<>();
        for (long id : targetIds) {
            targets.add(id);
        }
        List<Long> extras = new ArrayList<>();
        for (long id : extraIds) {
            extras.add(id);
        }
        List<Long> all = new ArrayList<>(targets);
        all.addAll(extras);
        // With no ids at all, last keeps its previous value.
        if (all.isEmpty()) {
            return;
        }
        boolean collection = action == PendingAction.addToCollection;
        String title = null;
        try (Cursor cursor = DatabaseManager.getInstance(context).getUserDatabase().query(
                collection ? "collections" : "mi_drives", new String[]{collection ? "name" : "mi_drive_name"},
                (collection ? "_id" : "mi_drive_id") + " = ?", new String[]{String.valueOf(all.get(0))}, null, null, null)) {
            // title stays null when no row has that id.
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
            }
        }
        // collectionsInfo counts the ids beyond the one titled: targets [5] and extras [7, 9] give
        // the title of 5 and "+2", while a single id gives null.
        last = new RepeatAction(new RepeatRequest(action, targets, extras), title,
                all.size() > 1 ? "+" + (all.size() - 1) : null);
    }

    public RepeatAction(RepeatRequest request, String title, String collectionsInfo) {
        this.request = request;
        this.title = title;
        this.collectionsInfo = collectionsInfo;
    }
}
