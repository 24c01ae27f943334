// Stand-in for the INTL SDK core's emulator check (outside code, not in the tree): logs whether
// the build looks like an emulator's.
package com.fenvitix.core.device_info;

import android.os.Build;

import com.fenvitix.foundation.INTLLog;

public class EmulatorHelper {
    private static final EmulatorHelper INSTANCE = new EmulatorHelper();

    public static EmulatorHelper getSingleInstance() {
        return INSTANCE;
    }

    public void exec(String seqId) {
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
        INTLLog.i("[ " + seqId + " ] emulator : " + emulator);
    }
}
