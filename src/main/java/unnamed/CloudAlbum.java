package unnamed;

/** An album kept in a cloud service. */
public interface CloudAlbum {
    String getId();

    String getName();

    int getPhotosCount();

    int getVideosCount();

    String getCoverUrl();

    boolean isEmpty();
}
