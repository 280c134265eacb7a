/*
 * Wraps an array in a fixed-size List backed by it, through Arrays.asList.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils  {

    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
