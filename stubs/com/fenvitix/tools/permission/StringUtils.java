// Stand-in for the INTL SDK core's string helper (outside code, not in the tree).
package com.fenvitix.tools.permission;

public class StringUtils {
    public static boolean checkIsEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
