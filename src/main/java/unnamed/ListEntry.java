package unnamed;

/** One row of MediaListAdapter: a stable id and the view type whose factory shows it. */
public interface ListEntry {
    long getId();

    int getViewType();
}
