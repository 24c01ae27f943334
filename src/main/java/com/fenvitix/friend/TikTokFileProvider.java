/*
 * Turns a File into a Uri that can be shared with other apps. The FileProvider authority is the
 * current activity's package name plus a fixed suffix. Any exception is logged and gives null.
 */
package com.fenvitix.friend;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.io.File;

public class TikTokFileProvider extends FileProvider {

    public static Uri getUriFromFile(Context context, File file) {
        Uri uri = null;
        try {
            if (context == null) {
                INTLLog.e("context is  null");
                return null;
            }
            String authority = INTLSDK.getActivityCur().getPackageName() + ".TikTokFileProvider";
            INTLLog.d("TikTokFileProvider is : " + authority);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, authority, file);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            INTLLog.e(e.getMessage());
        }
        return uri;
    }

}
