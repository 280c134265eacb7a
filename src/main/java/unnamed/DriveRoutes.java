/*
 * Returns a new RouteRegistry holding one table entry: "drives" with mi_drives, mi_drive_id and
 * "mi.drive".
 */
package unnamed;

public final class DriveRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("drives", "mi_drives", "mi_drive_id", "mi.drive");
    }
}
