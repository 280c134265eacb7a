/*
 * Registers the tags table at "tags" and "tags/#", keyed by tag_id.
 */
package unnamed;

public final class SearchRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("tags", "tags", "tag_id", "tag");
    }
}
