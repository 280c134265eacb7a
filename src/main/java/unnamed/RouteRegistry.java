/*
 * table registers, for one database table, a list query and an item query by id plus their dir and
 * item MIME types, and returns the registry for chaining. The LinkedHashMaps keep registration
 * order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Routes the provider serves under u/-/ (the active user) and u/<id>/, by path pattern. */
public class RouteRegistry {

    public final Map<String, QueryHandler> queryHandlers = new LinkedHashMap<>();
    public final Map<String, FileHandler> fileHandlers = new LinkedHashMap<>();
    public final Map<String, TypeHandler> typeHandlers = new LinkedHashMap<>();

    public RouteRegistry table(String path, final String table, final String idColumn, final String type) {
        queryHandlers.put(path, request -> new Query()
                .where(request.selection, request.selectionArgs)
                .orderBy(request.sortOrder)
                .query(request.getDatabase(), table, request.projection));
        // The /# form takes the id from the last path segment and adds any caller selection;
        // unlike the list form it applies no sort order. For SearchRoutes, tags/# gives an item
        // type ending in ".tag".
        queryHandlers.put(path + "/#", request -> new Query()
                .whereString(idColumn, request.uri.getLastPathSegment())
                .where(request.selection, request.selectionArgs)
                .query(request.getDatabase(), table, request.projection));
        typeHandlers.put(path, request -> "vnd.android.cursor.dir/vnd.brirotix." + type);
        typeHandlers.put(path + "/#", request -> "vnd.android.cursor.item/vnd.brirotix." + type);
        return this;
    }
}
