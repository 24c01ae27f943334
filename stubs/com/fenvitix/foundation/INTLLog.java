// Stand-in for the INTL SDK core's logger (outside code, not in the tree): writes to android.util.Log.
package com.fenvitix.foundation;

import android.util.Log;

public class INTLLog {
    private static final String TAG = "INTL";

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
