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
    public static String CombinePath(String parent, String child) {
        if (parent == null || parent.isEmpty()) {
            return child;
        }
        if (child == null || child.isEmpty()) {
            return parent;
        }
        boolean parentEndsWithSlash = parent.endsWith("/");
        boolean childStartsWithSlash = child.startsWith("/");
        if (parentEndsWithSlash && childStartsWithSlash) {
            return parent + child.substring(1);
        }
        if (parentEndsWithSlash || childStartsWithSlash) {
            return parent + child;
        }
        return parent + "/" + child;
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
