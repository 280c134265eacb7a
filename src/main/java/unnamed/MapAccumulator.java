/*
 * RxJava reduce step that adds each GroupedItem to a LinkedHashMap through ItemGrouper.addToGroup
 * and returns that same map as the next accumulator.
 */
package unnamed;

import java.util.LinkedHashMap;

import io.reactivex.functions.BiFunction;

public final class MapAccumulator implements BiFunction {
    public static final MapAccumulator INSTANCE = new MapAccumulator();

    @Override
    public final Object apply(Object accumulated, Object next) throws Exception {
        LinkedHashMap map = (LinkedHashMap) accumulated;
        ItemGrouper.addToGroup(map, (GroupedItem) next);
        return map;
    }
}
