/*
 * Immutable album value implementing CloudAlbum, built either directly or from a FlickrPhotoset
 * through fromSource. Its getters return the stored fields, and isEmpty reports whether both
 * counts are zero.
 */
package unnamed;

public class FlickrAlbum implements CloudAlbum {

    public final String albumId;
    public final int photosCount;
    public final int videosCount;
    public final String coverUrl;
    public final String albumName;

    /**
     * Parameter order is id, name, photos, videos, cover URL. Both counts are ints, so swapping
     * the photo and video counts still compiles.
     */
    public FlickrAlbum(String albumId, String albumName, int photosCount, int videosCount, String coverUrl) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.photosCount = photosCount;
        this.videosCount = videosCount;
        this.coverUrl = coverUrl;
    }

    public static FlickrAlbum fromSource(FlickrPhotoset source) {
        FlickrPhoto cover = source.getCoverPhoto();
        // A photoset without a cover photo gives a null cover URL.
        return new FlickrAlbum(source.getAlbumId(), source.getAlbumName(), source.getPhotosCount(),
                source.getVideosCount(), cover == null ? null : cover.getImageUrl());
    }

    @Override
    public int getPhotosCount() {
        return photosCount;
    }

    @Override
    public int getVideosCount() {
        return videosCount;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String getId() {
        return albumId;
    }

    @Override
    public String getName() {
        return albumName;
    }

    @Override
    public String toString() {
        return "FlickrAlbum{" +
                "id='" + albumId + '\'' +
                ", name='" + albumName + '\'' +
                ", photosCount=" + photosCount +
                ", videosCount=" + videosCount +
                ", coverUrl='" + coverUrl + '\'' +
                '}';
    }

    @Override
    public boolean isEmpty() {
        // The counts are summed: 0 photos and 3 videos is not empty, and only 0 and 0 is.
        return getPhotosCount() + getVideosCount() == 0;
    }
}
