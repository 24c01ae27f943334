// Stand-in for the INTL SDK core's EmptyUtils (outside code, not in the tree).
package com.fenvitix.foundation;

public class EmptyUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(java.util.Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNonEmpty(String text) {
        return !isEmpty(text);
    }
}
