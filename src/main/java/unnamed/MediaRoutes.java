/*
 * Returns a registry holding one table route for media items.
 */
package unnamed;

public final class MediaRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("media", "media_items", "media_item_id", "media.item");
    }
}
