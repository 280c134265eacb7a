/*
 * Reads and writes the active user's upload preferences as Gson JSON in the global database's app
 * users table. It also decides from them whether the current network allows uploads. write
 * notifies the upload settings URI so that listeners can react.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

/** The active user's upload preferences, as JSON in app_users.app_user_upload_prefs (UpgradeV7's form). */
public class UploadPrefs {
    public boolean wifiOnly = true;
    public boolean whileRoaming;

    public static UploadPrefs read(Context context) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getGlobalDatabase();
        String[] projection = {DbHelpers.APP_USER_UPLOAD_PREFS.name};
        try (Cursor cursor = db.query(DbHelpers.APP_USERS_SCHEMA.name, projection, "app_user_active!=0", null, null, null, null)) {
            // A missing row or a null JSON value gives the defaults, wifiOnly true and
            // whileRoaming false, because Gson.fromJson returns null for null input.
            UploadPrefs prefs = cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), UploadPrefs.class) : null;
            return prefs != null ? prefs : new UploadPrefs();
        }
    }

    /** Whether the active network lets uploads go: Wi-Fi when wifiOnly, roaming only whileRoaming. */
    public boolean allowUploads(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives false, and so does a mobile network while wifiOnly is on. With
        // wifiOnly off, a roaming network gives false unless whileRoaming is on, and then true.
        return network != null && (!wifiOnly || network.getType() == ConnectivityManager.TYPE_WIFI) && (whileRoaming || !network.isRoaming());
    }

    public static void write(Context context, UploadPrefs prefs) {
        ContentValues values = new ContentValues();
        values.put(DbHelpers.APP_USER_UPLOAD_PREFS.name, new Gson().toJson(prefs));
        DatabaseManager.getInstance(context).getGlobalDatabase()
                .update(DbHelpers.APP_USERS_SCHEMA.name, values, "app_user_active!=0", null);
        context.getContentResolver().notifyChange(Notifications.Upload.SETTINGS_CHANGED, null);
    }
}
