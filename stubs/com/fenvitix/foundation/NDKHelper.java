// Stand-in for the INTL SDK core's native-library flag (outside code, not in the tree).
package com.fenvitix.foundation;

public class NDKHelper {
    private static volatile boolean sLoaded;

    public static void setSoLoadedFlag(boolean loaded) {
        sLoaded = loaded;
    }

    public static boolean checkSOLoaded() {
        return sLoaded;
    }
}
