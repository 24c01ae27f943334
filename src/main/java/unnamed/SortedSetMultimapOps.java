/*
 * Forwards get, removeAll and replaceValues on a Guava SortedSetMultimap. Each operation appears
 * twice, once typed as Collection and once as Set, since the same call result fits both types.
 */
package unnamed;

import com.google.common.collect.SortedSetMultimap;

import java.util.Collection;
import java.util.Set;

public final class SortedSetMultimapOps {
    public static Collection getValues(SortedSetMultimap receiver, Object key) {
        // Values for a key come back ordered by the multimap's value comparator, and both typed
        // variants return that same result.
        return receiver.get(key);
    }

    public static Set getValueSet(SortedSetMultimap receiver, Object key) {
        return receiver.get(key);
    }

    public static Collection removeAllValues(SortedSetMultimap receiver, Object key) {
        return receiver.removeAll(key);
    }

    public static Set removeAllValueSet(SortedSetMultimap receiver, Object key) {
        return receiver.removeAll(key);
    }

    public static Collection replaceAllValues(SortedSetMultimap receiver, Object key, Iterable values) {
        return receiver.replaceValues(key, values);
    }

    public static Set replaceAllValueSet(SortedSetMultimap receiver, Object key, Iterable values) {
        return receiver.replaceValues(key, values);
    }
}
