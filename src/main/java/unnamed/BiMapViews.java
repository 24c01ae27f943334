package unnamed;

import com.google.common.collect.BiMap;

import java.util.Collection;

public final class BiMapViews {

    /**
     * Returns a value-only view of the provided biMap.
     */
    public static Collection values(BiMap biMap) {
        // BiMap values are unique, so this view holds no duplicates.
        return biMap.values();
    }
}
