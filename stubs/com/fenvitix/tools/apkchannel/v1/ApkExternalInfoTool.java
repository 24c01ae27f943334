// Stand-in for the INTL SDK core's v1 APK channel reader (outside code, not in the tree): the
// channel id is the APK's zip comment.
package com.fenvitix.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkExternalInfoTool {
    public static String readChannelId(File apk) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? null : comment.trim();
        }
    }
}
