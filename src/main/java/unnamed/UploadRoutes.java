/*
 * Builds a new RouteRegistry with one uploads table entry per call.
 */
package unnamed;

public final class UploadRoutes {
    public static RouteRegistry routes() {
        return new RouteRegistry().table("uploads", "recent_uploads", "recent_upload_id", "recent.upload");
    }
}
