/* Stand-in for the CrashSight SDK's native loader (not served by any registry): the SDK's native core is this stand-in, so it is always there. */
package com.uqm.crashsight.core.tools;

public class NDKHelper {
    public static boolean loadSO() {
        return true;
    }
}
