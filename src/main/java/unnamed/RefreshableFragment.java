package unnamed;

/** A screen that shows its data again when asked. */
public interface RefreshableFragment {
    void refresh();
}
