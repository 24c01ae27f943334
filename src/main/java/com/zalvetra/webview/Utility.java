package com.zalvetra.webview;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers of the web view's local cache.
 */
public class Utility {

    /**
     * Joins two path parts with exactly one '/' between them.
     */
    public static String CombinePath(String path1, String path2) {
        if (path1 == null || path1.isEmpty()) {
            return path2;
        }
        if (path2 == null || path2.isEmpty()) {
            return path1;
        }
        boolean slash1 = path1.endsWith("/");
        boolean slash2 = path2.startsWith("/");
        if (slash1 && slash2) {
            return path1 + path2.substring(1);
        }
        if (slash1 || slash2) {
            return path1 + path2;
        }
        return path1 + "/" + path2;
    }

    /**
     * The file's MD5 as 32 lower-case hex digits, or "" when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
