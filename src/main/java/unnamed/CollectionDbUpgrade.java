/*
 * Migrates MERGED_COLLECTION_DB by adding two flag columns, filling them from existing columns,
 * and then rewriting PENDING_SYNC bits.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class CollectionDbUpgrade implements DatabaseUpgrade {
  @Override
  public void upgrade(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE 'MERGED_COLLECTION_DB' ADD COLUMN 'HAS_LOCAL_COPY' INTEGER NOT NULL DEFAULT 0");
    db.execSQL("ALTER TABLE 'MERGED_COLLECTION_DB' ADD COLUMN 'HAS_CLOUD_COPY' INTEGER NOT NULL DEFAULT 0");
    db.execSQL("UPDATE 'MERGED_COLLECTION_DB' SET HAS_LOCAL_COPY = LOCAL");
    // This must run before the next statement, which clears bit 8 that it reads.
    db.execSQL("UPDATE 'MERGED_COLLECTION_DB' SET HAS_CLOUD_COPY = 1 WHERE CLOUD_ID != ? OR PENDING_SYNC & 8 != 0",
        new Object[]{Long.MIN_VALUE});
    // -13 is ~12, so bits 4 and 8 are cleared and bit 2 is set; for example 13 becomes (13 & -13)
    // | 2 = 1 | 2 = 3.
    db.execSQL("UPDATE 'MERGED_COLLECTION_DB' SET PENDING_SYNC = PENDING_SYNC & ? | ?", new Object[]{-13, 2});
  }
}
