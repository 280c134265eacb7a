package unnamed;

/** Stands in for a Flickr API photo (Flickr can't be reached here): the URL of its image. */
public class FlickrPhoto {
    public final String imageUrl;

    public FlickrPhoto(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
