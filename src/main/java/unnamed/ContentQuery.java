package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;

/**
 * A query of one row of a content URI: a single column read at once, or the first row mapped and
 * handed out as a Maybe (empty when there is no row).
 */
public final class ContentQuery {

    public final Context context;
    public final Uri uri;
    public String[] columns;

    public ContentQuery(Context context, Uri uri) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uri = uri;
    }

    public ContentQuery select(Projection projection) {
        columns = projection.columns;
        return this;
    }

    public ContentQuery selectColumn(Option field) {
        columns = new String[]{field.name};
        return this;
    }

    public ContentQuery selectColumns(String... names) {
        columns = names;
        return this;
    }

    public String getString(Option field) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{field.name}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public <T> Maybe<T> mapFirst(Function<Cursor, T> mapper) {
        return Maybe.defer(() -> {
            try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    return Maybe.<T>empty();
                }
                return Maybe.just(mapper.apply(cursor));
            }
        });
    }
}
