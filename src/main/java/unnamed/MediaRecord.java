package unnamed;

/** A media row for the grid: a stable id for the adapter and the video duration for the overlay. */
public interface MediaRecord {
    long getStableId();

    long getVideoDuration();
}
