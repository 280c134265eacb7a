/*
 * Returns a new RouteRegistry holding one table entry: "folders" with device_folders,
 * device_folder_id and "device.folder".
 */
package unnamed;

public final class FolderRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("folders", "device_folders", "device_folder_id", "device.folder");
    }
}
