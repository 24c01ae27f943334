/*
 * Forwards entries, get, removeAll and replaceValues to a Guava SetMultimap and returns raw
 * Collections. Because values form a set, duplicates passed to replaceValues are stored only once.
 */
package unnamed;

import com.google.common.collect.SetMultimap;

import java.util.Collection;

public final class SetMultimapOps {
    public static Collection getEntries(SetMultimap receiver) {
        return receiver.entries();
    }

    public static Collection getValues(SetMultimap receiver, Object key) {
        return receiver.get(key);
    }

    public static Collection removeAllValues(SetMultimap receiver, Object key) {
        return receiver.removeAll(key);
    }

    public static Collection replaceAllValues(SetMultimap receiver, Object key, Iterable values) {
        return receiver.replaceValues(key, values);
    }
}
