/* Stand-in for the BqLog Java wrapper's bq.utils.param (not served by any registry): passes a value to a log call. */
package bq.utils;

public class param {
    public static Object no_boxing(long value) {
        return value;
    }
}
