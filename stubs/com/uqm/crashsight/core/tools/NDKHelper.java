/* Stand-in for the CrashSight SDK's native loader (not served by any registry): true only when its library loads. */
package com.uqm.crashsight.core.tools;

public class NDKHelper {
    public static boolean loadSO() {
        try {
            System.loadLibrary("CrashSight");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
