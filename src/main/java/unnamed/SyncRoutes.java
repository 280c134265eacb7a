/*
 * Builds a RouteRegistry holding one table entry, for local_items.
 */
package unnamed;

public final class SyncRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("local_items", "local_items", "local_item_id", "local.item");
    }
}
