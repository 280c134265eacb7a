/*
 * Holds one manager per application context and opens the global app database and the active
 * user's database. The active user is a flag in the global app_users table. signIn and signOut
 * change that flag, and getUserDatabase reopens its helper whenever the flagged user differs from
 * the one it last opened.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirotix.app.upgrades.UpgradeV7;

/** Opens the global database and the active user's (the signed-in one, else the device's own). */
public final class DatabaseManager {

    public static DatabaseManager instance;

    public final Context context;
    public final SQLiteOpenHelper globalHelper;
    public SQLiteOpenHelper userHelper;
    public long userHelperId;

    public DatabaseManager(Context context) {
        this.context = context;
        this.globalHelper = DbHelpers.getAppHelper(context);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Normalizing to the application context keeps one instance; a different context replaces
        // it along with its helpers.
        if (instance == null || instance.context != app) {
            instance = new DatabaseManager(app);
        }
        return instance;
    }

    public static DatabaseManager getInstance() {
        return getInstance(AppContext.get());
    }

    public SQLiteDatabase getGlobalDatabase() {
        return globalHelper.getWritableDatabase();
    }

    public long getActiveUserId() {
        return UpgradeV7.getActiveUserId(getGlobalDatabase());
    }

    public void signOut() {
        ContentValues values = new ContentValues();
        values.put(DbHelpers.APP_USER_ACTIVE.name, 0);
        // There is no where clause, so every user row is marked inactive.
        getGlobalDatabase().update(DbHelpers.APP_USERS_SCHEMA.name, values, null, null);
    }

    public void signIn(String accountName) {
        // Clearing every flag first leaves the named account as the active one.
        signOut();
        SQLiteDatabase db = getGlobalDatabase();
        ContentValues values = new ContentValues();
        values.put(DbHelpers.APP_USER_ACTIVE.name, 1);
        String[] args = {accountName};
        // Reuses an existing row for this name; only when none matched is a new row inserted,
        // already active.
        if (db.update(DbHelpers.APP_USERS_SCHEMA.name, values, DbHelpers.APP_USER_NAME.name + "=?", args) == 0) {
            values.put(DbHelpers.APP_USER_NAME.name, accountName);
            db.insertOrThrow(DbHelpers.APP_USERS_SCHEMA.name, null, values);
        }
    }

    public synchronized SQLiteDatabase getUserDatabase() {
        long userId = getActiveUserId();
        // Checked on each call, so a switch of user is picked up on the next call; synchronized so
        // two threads don't open two helpers.
        if (userHelper == null || userHelperId != userId) {
            userHelper = DbHelpers.getUserHelper(context, userId);
            userHelperId = userId;
        }
        return userHelper.getWritableDatabase();
    }
}
