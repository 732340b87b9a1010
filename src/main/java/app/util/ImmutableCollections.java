/*
 * Builds unmodifiable maps and sets, picking the backing class by size through newMap and newSet.
 * Small collections use Android's ArrayMap or ArraySet, and larger ones use HashMap or HashSet.
 * Empty input and single-element input return Collections' empty and singleton instances instead.
 * Every public method passes false to these helpers. Each result is wrapped, so callers cannot add
 * or remove entries.
 */
package app.util;

import androidx.annotation.RecentlyNonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ImmutableCollections {
    @RecentlyNonNull
    public static <K, V> Map<K, V> mapOf(@RecentlyNonNull K k, @RecentlyNonNull V v, @RecentlyNonNull K k2, @RecentlyNonNull V v2, @RecentlyNonNull K k3, @RecentlyNonNull V v3) {
        // Repeated keys keep the last value, so mapOf("a", 1, "a", 2, "b", 3) holds two entries
        // with "a" mapped to 2.
        Map map = newMap(3, false);
        map.put(k, v);
        map.put(k2, v2);
        map.put(k3, v3);
        return Collections.unmodifiableMap(map);
    }

    @RecentlyNonNull
    public static <K, V> Map<K, V> mapOfArrays(@RecentlyNonNull K[] keys, @RecentlyNonNull V[] values) {
        Map map;
        int length = keys.length;
        int length2 = values.length;
        // Lengths are checked before anything is built; keys of length 3 with values of length 2
        // throw with the message "... 3 != 2".
        if (length != length2) {
            throw new IllegalArgumentException("Key and values array lengths not equal: " + length + " != " + length2);
        }
        if (length != 0) {
            if (length == 1) {
                return Collections.singletonMap(keys[0], values[0]);
            }
            map = newMap(length, false);
            // Pairs are put in array order, so a repeated key keeps its later value and the map
            // can hold fewer entries than length.
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i], values[i]);
            }
        } else {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(map);
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> Set<T> setOf(@RecentlyNonNull T t, @RecentlyNonNull T t2, @RecentlyNonNull T t3) {
        // Equal arguments collapse, so the set can hold fewer than three elements.
        Set set = newSet(3, false);
        set.add(t);
        set.add(t2);
        set.add(t3);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> Set<T> setOfArray(@RecentlyNonNull T... elements) {
        Set set;
        int length = elements.length;
        if (length != 0) {
            if (length == 1) {
                return Collections.singleton(elements[0]);
            }
            // Length 3 reuses setOf, while lengths 2 and 4 are built element by element. Five or
            // more go through newSet and addAll, so 300 elements give a HashSet(300, 1.0f) because
            // 300 exceeds 256.
            if (length != 2) {
                if (length == 3) {
                    return setOf(elements[0], elements[1], elements[2]);
                }
                if (length != 4) {
                    set = newSet(length, false);
                    Collections.addAll(set, elements);
                    return Collections.unmodifiableSet(set);
                }
                T t = elements[0];
                T t2 = elements[1];
                T t3 = elements[2];
                T t4 = elements[3];
                Set set4 = newSet(4, false);
                set4.add(t);
                set4.add(t2);
                set4.add(t3);
                set4.add(t4);
                return Collections.unmodifiableSet(set4);
            }
            T t5 = elements[0];
            T t6 = elements[1];
            Set set2 = newSet(2, false);
            set2.add(t5);
            set2.add(t6);
            return Collections.unmodifiableSet(set2);
        }
        return Collections.emptySet();
    }

    /**
     * With z false the threshold is 256 and load factor 1.0; with z true it is 128 and 0.75. Sizes
     * at or under the threshold use an ArraySet.
     */
    private static <T> Set<T> newSet(int i, boolean z) {
        float f;
        int i2 = z ? 128 : 256;
        if (!z) {
            f = 1.0f;
        } else {
            f = 0.75f;
        }
        // For example, newSet(3, false) gives an ArraySet, while newSet(200, true) gives a HashSet
        // because 200 exceeds 128.
        if (i <= i2) {
            return new android.util.ArraySet<>(i);
        }
        return new HashSet(i, f);
    }

    private static <K, V> Map<K, V> newMap(int i, boolean z) {
        // Up to 256 entries use an ArrayMap; larger maps use a HashMap with load factor 1.0.
        if (i <= 256) {
            // The requested size is passed as the initial capacity.
            return new android.util.ArrayMap<>(i);
        }
        return new HashMap(i, 1.0f);
    }
}
