/*
 * Returns a new RouteRegistry with one table entry whose four arguments all name settings.
 */
package unnamed;

public final class AccountRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("settings", "settings", "settings_id", "settings");
    }
}
