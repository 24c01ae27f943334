/*
 * Stand-in for GCloud's APK channel reader (not served by any registry). It reads the channel that a
 * packer writes as the APK's zip comment; null when the file has none or can't be read.
 */
package com.elriren.gcloud.newapkchannel;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class ApkChannelUtil {
    private static final int EOCD_SIZE = 22;

    public static String readChannel(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(apkPath, "r")) {
            long len = f.length();
            // The end-of-central-directory record is the last 22 bytes plus a comment of up to 64 KiB.
            for (long pos = len - EOCD_SIZE; pos >= Math.max(0, len - EOCD_SIZE - 0xFFFF); pos--) {
                f.seek(pos);
                if (Integer.reverseBytes(f.readInt()) != 0x06054b50) {
                    continue;
                }
                f.seek(pos + 20);
                int commentLen = Short.reverseBytes(f.readShort()) & 0xFFFF;
                if (pos + EOCD_SIZE + commentLen != len) {
                    continue;
                }
                if (commentLen == 0) {
                    return null;
                }
                byte[] comment = new byte[commentLen];
                f.readFully(comment);
                String channel = new String(comment, StandardCharsets.UTF_8).trim();
                return channel.isEmpty() ? null : channel;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
