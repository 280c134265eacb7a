/*
 * An event name plus attributes kept in insertion order; put chains, and a repeated key replaces
 * the value in place.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** An analytics event: its name and attributes. */
public class EventData {

    public final String name;
    public final Map<String, Object> attributes = new LinkedHashMap<>();

    public EventData(String name) {
        this.name = name;
    }

    public EventData put(String key, Object value) {
        attributes.put(key, value);
        return this;
    }
}
