/*
 * Writes a bitmap into the share directory of the current activity, turns such a file into a
 * content URI under this provider's authority, and removes the whole directory.
 */
package com.fenvitix.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.FileUtils;
import com.fenvitix.tools.IT;

import java.io.File;

/** Shares WhatsApp images through the provider "<package>.WhatsAppFileProvider" (res/xml/whatsapp_share_storage). */
public class WhatsAppFileProvider extends FileProvider {
    static final String SHARE_DIRECTORY = "whatsapp_share";

    /**
     * A null bitmap returns null without touching storage.
     */
    public static File saveBitmapToLocal(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, SHARE_DIRECTORY, "image", 100);
    }

    public static Uri getUriFromFile(Context context, File file) {
        // getUriForFile throws, for example for a file outside the paths the provider declares.
        // The exception is logged and null is returned.
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".WhatsAppFileProvider", file);
        } catch (Exception e) {
            INTLLog.e("WhatsAppFileProvider: " + e.getMessage());
            return null;
        }
    }

    public static void deletedWhatsAppShareFile() {
        // Without a current activity there is no storage path, so nothing is deleted.
        if (INTLSDK.getActivityCur() != null) {
            new FileUtils().deleteDir(IT.getStoragePath(INTLSDK.getActivityCur(), SHARE_DIRECTORY));
        }
    }
}
