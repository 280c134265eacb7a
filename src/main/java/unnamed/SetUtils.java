/*
 * Returns the immutable one-element set from Collections.singleton after a non-null check through
 * the Kotlin runtime.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public class SetUtils {

    public static final <T> Set<T> singletonSet(T element) {
        Set<T> set = Collections.singleton(element);
        Intrinsics.checkNotNullExpressionValue(set, "java.util.Collections.singleton(element)");
        return set;
    }
}
