/*
 * Appends each item's value to the list for its key, creating the list the first time the key is
 * seen; the LinkedHashMap keeps keys in first-seen order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class ItemGrouper {

    public static <K, V> void addToGroup(LinkedHashMap<K, List<V>> groups, GroupedItem<K, V> item) {
        List<V> group = groups.get(item.key);
        if (group == null) {
            group = new ArrayList<>();
            groups.put(item.key, group);
        }
        group.add(item.value);
    }
}
