package umi.update.android;

import umi.utils.log;

public class bg_updater_api {
    public native static void api_ipc_lock_for_game();
    public native static boolean api_ipc_try_lock_for_updater();

    static {
        // "BqCCS" loads before "UMI". A failure is logged as fatal but not rethrown.
        try {
            System.loadLibrary("BqCCS");
            System.loadLibrary("UMI");
        } catch (Throwable e) {
            log.get().fatal("load library UMI failed, {}, {}", e.getClass().getCanonicalName(), e.getMessage());
        }
    }
}
