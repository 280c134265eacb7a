package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class CollectionDbUpgrade implements DatabaseUpgrade {
  @Override
  public void upgrade(SQLiteDatabase db) {
    // Existing rows get 0 in both new columns; the statements below then fill them in.
    db.execSQL("ALTER TABLE 'MERGED_COLLECTION_DB' ADD COLUMN 'HAS_LOCAL_COPY' INTEGER NOT NULL DEFAULT 0");
    db.execSQL("ALTER TABLE 'MERGED_COLLECTION_DB' ADD COLUMN 'HAS_CLOUD_COPY' INTEGER NOT NULL DEFAULT 0");
    db.execSQL("UPDATE 'MERGED_COLLECTION_DB' SET HAS_LOCAL_COPY = LOCAL");
    StringBuilder builder = new StringBuilder();
    // This must run before the final statement, because that statement clears the 8 bit this
    // condition reads.
    builder.append("UPDATE 'MERGED_COLLECTION_DB' SET HAS_CLOUD_COPY = 1 WHERE CLOUD_ID != ? OR PENDING_SYNC & ");
    builder.append(8);
    builder.append(" != 0");
    String cloudCopyQuery = builder.toString();
    Object[] objArr = new Object[1];
    objArr[0] = Long.valueOf(Long.MIN_VALUE);
    db.execSQL(cloudCopyQuery, objArr);
    // SQLite evaluates this as (PENDING_SYNC & -13) | 2, which clears bits 4 and 8 and sets bit 2.
    // For example, 15 becomes 3 and 12 becomes 2.
    db.execSQL("UPDATE 'MERGED_COLLECTION_DB' SET PENDING_SYNC = PENDING_SYNC & ? | ?", new Object[]{Integer.valueOf(-13), Integer.valueOf(2)});
  }
}
