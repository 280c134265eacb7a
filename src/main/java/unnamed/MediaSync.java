/*
 * Fetches the cloud delta after the stored cursor for the current account, applies it to the user
 * database in one transaction, then stores the new cursor. The cursor starts at 0 and is saved
 * only after the transaction ends, so if the call or the apply throws it stays unchanged and the
 * next run asks for the same delta again. Change notifications from apply are sent while the
 * transaction is still open.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

/** Brings the cloud's media items into the user's database: the delta since the last cursor. */
public final class MediaSync {

    public static void run(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MediaSync", Context.MODE_PRIVATE);
        JsonObject request = new JsonObject();
        request.addProperty("cursor", prefs.getInt("cursor", 0));
        request.addProperty("account", SessionManager.getInstance().getAccountName());
        DeltaResponse delta = CloudClient.call("delta", request, DeltaResponse.class);
        SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        db.beginTransaction();
        try {
            new MediaItemDeltaLoader(delta).apply(db, uri -> context.getContentResolver().notifyChange(uri, null));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        prefs.edit().putInt("cursor", delta.cursor).apply();
    }
}
