package unnamed;

/** A value with the key of the group it belongs to. */
public class GroupedItem<K, V> {
    public final K key;
    public final V value;

    public GroupedItem(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
