// Stand-in for the INTL SDK core's file helper (outside code, not in the tree). The core's
// collection of its own debug log is not rebuilt; deleteDir does its work.
package com.fenvitix.tools;

import com.fenvitix.foundation.INTLLog;

import java.io.File;

public class FileUtils {
    public static void collectADBlLog() {
        INTLLog.d("collect log: not available");
    }

    public static void stopCollectADBlLog() {
        INTLLog.d("stop collect log");
    }

    /** Deletes the folder's contents, the folder itself staying. */
    public void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteDir(f);
            }
            if (!f.delete()) {
                INTLLog.d("delete failed " + f);
            }
        }
    }
}
