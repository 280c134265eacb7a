package unnamed;

/** The action bar's delegate: item clicks and selections, and the expanded state. */
public interface SidebarCallbacks {

    boolean onItemClick(int position);

    void onStateChanged(boolean enter);

    void onItemSelected(int id);
}
