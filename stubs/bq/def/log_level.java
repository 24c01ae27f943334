/* Stand-in for the BqLog Java wrapper's bq.def.log_level (not served by any registry). */
package bq.def;

import android.util.Log;

public enum log_level {
    verbose(Log.VERBOSE), debug(Log.DEBUG), info(Log.INFO), warning(Log.WARN), error(Log.ERROR), fatal(Log.ASSERT);

    public final int priority;

    log_level(int priority) {
        this.priority = priority;
    }
}
