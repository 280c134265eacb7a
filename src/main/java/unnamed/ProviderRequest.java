/*
 * Carries one provider query's arguments and picks the database it reads from, using the user
 * segment of the URI.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** A request to a provider route: u/-/... for the active user, u/<id>/... for a given user. */
public final class ProviderRequest {

    public final Context context;
    public final Uri uri;
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;

    public ProviderRequest(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.context = context;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    public long getUserId() {
        // Path segment 1 is the user: for u/-/items the segments are u, -, items. A dash gives
        // Long.MIN_VALUE for the active user. A non-numeric segment throws NumberFormatException.
        String user = uri.getPathSegments().get(1);
        return "-".equals(user) ? Long.MIN_VALUE : Long.parseLong(user);
    }

    public SQLiteDatabase getDatabase() {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        long userId = getUserId();
        // The active user's database serves both the dash and the active user's own id, e.g.
        // u/42/... while user 42 is active. Any other id opens that user's helper for reading.
        return userId == Long.MIN_VALUE || userId == manager.getActiveUserId()
                ? manager.getUserDatabase() : DbHelpers.getUserHelper(context, userId).getReadableDatabase();
    }
}
