package unnamed;

/** An entry of the Discover list: a stable id and the view type that shows it. */
public interface DiscoverItem {
    long getId();

    int getViewType();
}
