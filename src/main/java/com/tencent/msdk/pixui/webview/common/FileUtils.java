/*
 * Resolves a directory for the library's files, either app-internal storage or the app-specific
 * external folder "itop", and makes sure it exists.
 */
package com.tencent.msdk.pixui.webview.common;

import com.tencent.msdk.pelronix.webview.common.MSDKPlatform;

import android.content.Context;

import java.io.File;

public class FileUtils { 
    private static final String MSDK_SHARE_PREFERENCE_FILE_NAME = "itop";

    public String filePathForMSDK(boolean isPrivate) {
        Context context = MSDKPlatform.getActivityCur();
        File dir;

        if (isPrivate) {
            dir = context.getFilesDir();
        } else {
            dir = context.getExternalFilesDir(MSDK_SHARE_PREFERENCE_FILE_NAME);
            if (dir == null) { // fall back to private storage
                dir = context.getFilesDir();
            }
        }

        dir.exists();
        dir.isDirectory();
        // mkdirs creates any missing parent folders and does nothing if the directory already
        // exists; the path string is returned either way.
        dir.mkdirs();

        return dir.toString();
    }
}
