package unnamed;

/** A media row as the grid shows it: a stable id for the adapter and the video duration for the cell overlay. */
public interface MediaRecord {
    long getStableId();

    long getVideoDuration();
}
