/*
 * Receives the loaded WallpaperSources once, through onLoaded.
 */
package unnamed;

public interface SourcesCallback<T> {
    void onLoaded(WallpaperSources sources);
}
