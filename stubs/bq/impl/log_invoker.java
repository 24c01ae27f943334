/*
 * Stand-in for the BqLog Java wrapper's bq.impl.log_invoker (not served by any registry). The native
 * core would read the appender config; here the log writes through android.util.Log.
 */
package bq.impl;

public class log_invoker {
    public static long __api_create_log(String log_name, String config, long categories_count, String[] category_names) {
        return bq.log.create(log_name, category_names);
    }
}
