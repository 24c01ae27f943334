/*
 * Wall-clock helpers; diffMs returns the milliseconds elapsed since a nowMs value.
 */
package com.welvatix.Utils;

public class TimeUtils {
    public static long nowMs() { return System.currentTimeMillis(); }
    public static long diffMs(long startMs) { return nowMs() - startMs; }
}
