/* Stand-in for the CrashSight SDK's logger (not served by any registry): writes through android.util.Log. */
package com.uqm.crashsight.core.tools;

import android.util.Log;

public class UQMLog {
    public static void d(String msg) {
        Log.d("CrashSight", msg);
    }

    public static void e(String msg) {
        Log.e("CrashSight", msg);
    }
}
