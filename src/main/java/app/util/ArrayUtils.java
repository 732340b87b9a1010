/*
 * Linear membership tests for int and object arrays; both return false for a null or empty array.
 */
package app.util;

import androidx.annotation.RecentlyNonNull;

import java.util.Objects;

public final class ArrayUtils {
    public static boolean contains(@RecentlyNonNull int[] array, int i) {
        if (array == null) {
            return false;
        }
        // Stops at the first match using ==, so {3, 5} with 5 returns true on the second step.
        for (int element : array) {
            if (element == i) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean contains(@RecentlyNonNull T[] array, @RecentlyNonNull T t) {
        // A null array is treated as empty; elements are compared with Objects.equals.
        int length = array != null ? array.length : 0;
        int i = 0;
        while (true) {
            if (i >= length) {
                i = -1;
                break;
            } else if (Objects.equals(array[i], t)) {
                break;
            } else {
                i++;
            }
        }
        // i becomes -1 only when the scan runs past the end, so a match at index 0 still returns
        // true.
        return i >= 0;
    }
}
