/*
 * Answers a provider query for one route with a cursor.
 */
package unnamed;

import android.database.Cursor;

public interface QueryHandler {
    Cursor query(ProviderRequest request);
}
