package unnamed;

/** Stands in for a Flickr API photoset (the Flickr service can't be reached here). */
public class FlickrPhotoset {
    public final String albumId;
    public final String albumName;
    public final int photosCount;
    public final int videosCount;
    public final FlickrPhoto coverPhoto;

    public FlickrPhotoset(String albumId, String albumName, int photosCount, int videosCount,
            FlickrPhoto coverPhoto) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.photosCount = photosCount;
        this.videosCount = videosCount;
        this.coverPhoto = coverPhoto;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public int getVideosCount() {
        return videosCount;
    }

    public FlickrPhoto getCoverPhoto() {
        return coverPhoto;
    }
}
