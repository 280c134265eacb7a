/*
 * Builds a new RouteRegistry on each call, holding one table entry for albums over collections.
 */
package unnamed;

public final class AlbumRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("albums", "collections", "_id", "album");
    }
}
