package unnamed;

/**
 * Stands in for a photo as the Flickr API describes it (the Flickr service can't be reached
 * here): the URL of its image.
 */
public class FlickrPhoto {
    public final String imageUrl;

    public FlickrPhoto(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
