package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The per-item view state (zoom) a viewer keeps while open; reset forgets it. */
public class ItemStateStore {

    public final Map<Long, float[]> states = new HashMap<>();

    public static ItemStateStore create() {
        return new ItemStateStore();
    }

    public void put(long itemId, float scale, float focusX, float focusY) {
        states.put(itemId, new float[]{scale, focusX, focusY});
    }

    public float[] get(long itemId) {
        return states.get(itemId);
    }

    public void reset() {
        states.clear();
    }
}
