/*
 * Wraps a list for short query chains. of copies a collection into a new list, filter returns a
 * new Sequence of the items that pass, and toList or toMapBy end the chain by wrapping the result
 * in a QueryResult.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Sequence<T> {

    public final List<T> items;

    public Sequence(List<T> items) {
        this.items = items;
    }

    public static <T> Sequence<T> of(Collection<T> items) {
        return new Sequence<>(new ArrayList<>(items));
    }

    public Sequence<T> filter(Predicate<T> predicate) {
        List<T> out = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                out.add(item);
            }
        }
        return new Sequence<>(out);
    }

    public QueryResult<List<T>> toList() {
        return new QueryResult<>(items);
    }

    public <K> QueryResult<Map<K, T>> toMapBy(Function<T, K> key) {
        Map<K, T> out = new LinkedHashMap<>();
        for (T item : items) {
            // On a duplicate key the later item replaces the earlier one, but the key keeps its
            // first position in the LinkedHashMap.
            out.put(key.apply(item), item);
        }
        return new QueryResult<>(out);
    }
}
