/*
 * Builds a RouteRegistry with a single sharing_targets table entry.
 */
package unnamed;

public final class ShareRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("sharing_targets", "sharing_targets", "id", "sharing.target");
    }
}
