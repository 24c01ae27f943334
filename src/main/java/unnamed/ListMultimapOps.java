/*
 * Forwards get, removeAll and replaceValues to a Guava ListMultimap and returns raw Collections.
 * removeAll and replaceValues give back the values the key held before the call.
 */
package unnamed;

import com.google.common.collect.ListMultimap;

import java.util.Collection;

public final class ListMultimapOps {
    public static Collection getValues(ListMultimap receiver, Object key) {
        return receiver.get(key);
    }

    public static Collection removeAllValues(ListMultimap receiver, Object key) {
        return receiver.removeAll(key);
    }

    public static Collection replaceAllValues(ListMultimap receiver, Object key, Iterable values) {
        return receiver.replaceValues(key, values);
    }
}
