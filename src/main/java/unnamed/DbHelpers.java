/*
 * Defines the app's SQLite databases and opens them: app.db with the app_users table, one database
 * per user with the USER_TABLES schemas, and a thumbnail cache database that opens only when its
 * file already exists. Helper creates each listed table in array order on first open, with foreign
 * keys turned on for every connection. All helpers use version 1, and an upgrade re-runs creation.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's databases: global, per user, and the thumbnail cache (opened only when it exists). */
public final class DbHelpers {

    public static final String APP_DATABASE = "app.db";
    public static final String CACHE_DATABASE = "cache.db";

    /**
     * Columns are declared on this builder before APP_USERS_SCHEMA is built, because static fields
     * initialize top to bottom.
     */
    public static final Table.Builder APP_USERS = new Table.Builder("app_users");
    public static final Option APP_USER_ID = APP_USERS.idColumn("app_user_id");
    public static final Option APP_USER_CLOUD_ID = APP_USERS.longColumn("app_user_cloud_id");
    /**
     * DatabaseManager.signIn sets this to 1 for one account after clearing it everywhere.
     */
    public static final Option APP_USER_ACTIVE = APP_USERS.intColumn("app_user_active");
    public static final Option APP_USER_NAME = APP_USERS.textColumn("app_user_name");
    public static final Option APP_USER_UPLOAD_PREFS = APP_USERS.textColumn("app_user_upload_prefs");
    public static final Table APP_USERS_SCHEMA = APP_USERS.build();

    public static final Table[] APP_TABLES = {APP_USERS_SCHEMA};

    /**
     * This order is the creation order in Helper.onCreate.
     */
    public static final Table[] USER_TABLES = {
            MediaItemFields.SCHEMA,
            LocalMediaTable.SCHEMA,
            DeviceFolderTable.LOCAL_FOLDERS_SCHEMA,
            DeviceFolderTable.SCHEMA,
            FolderItemTable.SCHEMA,
            CollectionColumns.SCHEMA,
            CollectionItemColumns.SCHEMA,
            ItemColumns.SCHEMA,
            MiDriveTables.ITEMS,
            MiDriveTables.PAGES,
            MiDriveTables.MEMBERS,
            MiDriveTables.COMMENTS,
            TagsTable.SCHEMA,
            table("media_item_tags", "media_item_tag_id", "media_item_tag_media_item_id", "media_item_tag_tag_id", "media_item_tag_desired_state"),
            table("recent_uploads", "recent_upload_id", "recent_upload_media_item_id", "recent_upload_uploaded_on"),
            SettingsFields.SCHEMA,
            SharingTargetsTable.SCHEMA,
            CopyMediaItemTable.SCHEMA,
            FlagStore.SCHEMA,
    };

    /**
     * Builds a table with one id column and makes every other column a long; for example,
     * recent_uploads gets recent_upload_id plus two long columns.
     */
    public static Table table(String name, String id, String... columns) {
        Table.Builder builder = new Table.Builder(name);
        builder.idColumn(id);
        for (String column : columns) {
            builder.longColumn(column);
        }
        return builder.build();
    }

    public static SQLiteOpenHelper getAppHelper(Context context) {
        return new Helper(context, APP_DATABASE, APP_TABLES);
    }

    public static SQLiteOpenHelper getUserHelper(Context context, long userId) {
        // Long.MIN_VALUE maps to user.db; any other id gets its own file, so 42 opens user-42.db.
        return new Helper(context, userId == Long.MIN_VALUE ? "user.db" : "user-" + userId + ".db", USER_TABLES);
    }

    public static SQLiteOpenHelper getCacheHelper(final Context context) {
        return new SQLiteOpenHelper(context, CACHE_DATABASE, null, 1) {
            @Override
            public SQLiteDatabase getWritableDatabase() {
                // Checked before opening so the file is never created here; a missing cache throws
                // IllegalStateException instead.
                if (!context.getDatabasePath(CACHE_DATABASE).exists()) {
                    throw new IllegalStateException("no cache database");
                }
                return super.getWritableDatabase();
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // IF NOT EXISTS lets onUpgrade reuse this without failing on an existing table.
                db.execSQL("CREATE TABLE IF NOT EXISTS cache_file_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                        + " item_id TEXT, sample INTEGER NOT NULL, subfolder TEXT NOT NULL, file_name TEXT NOT NULL,"
                        + " last_time INTEGER NOT NULL, create_time INTEGER NOT NULL, file_size INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    public static final class Helper extends SQLiteOpenHelper {
        public final Table[] tables;

        public Helper(Context context, String name, Table[] tables) {
            super(context, name, null, 1);
            this.tables = tables;
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            // onConfigure runs for each connection before onCreate, so constraints also hold
            // during table creation.
            db.setForeignKeyConstraintsEnabled(true);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Table table : tables) {
                table.create(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade only re-runs creation for each table; no data is migrated here.
            onCreate(db);
        }
    }
}
