/*
 * Single-method test of one value, returning true or false.
 */
package app.util;

import androidx.annotation.RecentlyNonNull;

public interface Predicate<T> {
    boolean test(@RecentlyNonNull T t);
}
