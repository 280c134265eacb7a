package unnamed;

import java.util.HashSet;
import java.util.Set;

/** The popups on screen (tips, the intro, the arrange dialog): one at a time is enough. */
public final class PopupManager {

    private final Set<Object> showing = new HashSet<>();

    public void onShown(Object popup) {
        showing.add(popup);
    }

    public void onHidden(Object popup) {
        showing.remove(popup);
    }

    public boolean isShowing() {
        return !showing.isEmpty();
    }
}
