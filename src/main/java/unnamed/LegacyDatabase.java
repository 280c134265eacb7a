/*
 * Opens the earlier database file and upgrades it before handing it out. getSession opens lazily
 * and caches per instance, but getInstance builds a new instance on each call, so callers do not
 * share sessions. With no file on disk, an empty in-memory database is returned and no upgrades
 * run.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** The earlier versions' database, read by UpgradeV7; without a legacy file, an empty in-memory one. */
public final class LegacyDatabase {

    public static final String NAME = "merged.db";
    public static final DatabaseUpgrade[] UPGRADES = {null, new CollectionDbUpgrade()};

    public final Context context;
    public Session session;

    public LegacyDatabase(Context context) {
        this.context = context;
    }

    public static LegacyDatabase getInstance(Context context) {
        return new LegacyDatabase(context);
    }

    public synchronized Session getSession() {
        if (session == null) {
            session = new Session(open());
        }
        return session;
    }

    public SQLiteDatabase open() {
        File file = context.getDatabasePath(NAME);
        if (!file.exists()) {
            return SQLiteDatabase.create(null);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // One transaction wraps all steps, so a failing upgrade rolls back every step and the
        // version change.
        db.beginTransaction();
        try {
            // Starting at 1 or above skips the empty slot 0: version 0 or 1 runs UPGRADES[1] and
            // ends at version 2, while version 2 runs nothing.
            for (int version = Math.max(db.getVersion(), 1); version < UPGRADES.length; version++) {
                UPGRADES[version].upgrade(db);
            }
            db.setVersion(UPGRADES.length);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return db;
    }

    public static final class Session {
        public final SQLiteDatabase database;

        public Session(SQLiteDatabase database) {
            this.database = database;
        }

        public SQLiteDatabase getDatabase() {
            return database;
        }
    }
}
