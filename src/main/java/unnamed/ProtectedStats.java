/*
 * Runs one count query per call against the user database's media item table, testing flag bit 4
 * and the deleted state bit.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseUtils;

/** Counts of the media items in and out of the protected collection (flag 4), deleted ones aside. */
public final class ProtectedStats {

    public static final int FLAG_PROTECTED = 4;

    private ProtectedStats() {
    }

    public static int countProtected(Context context) {
        return count(context, "!= 0");
    }

    public static int countUnprotected(Context context) {
        return count(context, "= 0");
    }

    /**
     * Both tests are bitwise. A NULL flags or state makes its test NULL, so such rows fall in
     * neither count. Example: flags 6 with state 0 counts as protected, since 6 & 4 is 4.
     */
    private static int count(Context context, String protectedTest) {
        return (int) DatabaseUtils.queryNumEntries(DatabaseManager.getInstance(context).getUserDatabase(),
                MediaItemFields.SCHEMA.name, "(" + MediaItemFields.FLAGS.name + " & ?) " + protectedTest + " AND ("
                        + MediaItemFields.STATE.name + " & ?) = 0",
                new String[]{String.valueOf(FLAG_PROTECTED),
                        String.valueOf(MediaItemFields.STATE_DELETED)});
    }
}
