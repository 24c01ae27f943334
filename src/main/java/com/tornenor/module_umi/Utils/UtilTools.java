package com.tornenor.module_umi.Utils;

import android.util.Log;

import updatelog.ccs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class UtilTools {

    private static final String TAG = UtilTools.class.getSimpleName();
    private static String cachedBqID;

    /**
     * Common utility method to calculate MD5 from a file.
     *
     * @param file The file to calculate MD5 for.
     * @param partSize If > 0, only calculate MD5 for the first partSize bytes. If <= 0, calculate for whole file.
     * @return The MD5 string, or null/empty string if error.
     */
    private static String calculateFileMD5(File file, int partSize) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            int totalRead = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                // Example: partSize 20 with a first read of 8192 bytes gives remain 20, so only
                // the first 20 bytes are hashed before stopping.
                if (partSize > 0 && (totalRead + length) > partSize) {
                    int remain = partSize - totalRead;
                    if (remain > 0) {
                        digest.update(buffer, 0, remain);
                    }
                    break;
                } else {
                    digest.update(buffer, 0, length);
                    totalRead += length;
                }
            }
            return hexHash(digest);
        } catch (Exception e) {
            Log.e(TAG, "Error calculating file MD5: " + e.getMessage());
            // Return null for whole file, empty string for partial
            return partSize > 0 ? "" : null;
        }
    }

    public static String convertStream2String(InputStream inputStream) {
        // Try-with-resources on the parameter closes the caller's stream too, on success and on
        // failure.
        try (inputStream; ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buf = new byte[1024];
            int len;

            while ((len = inputStream.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }

            baos.flush();
            // Invalid UTF-8 sequences are replaced rather than causing an error.
            return baos.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "UtilTools convertStream2String Exception is " + e.getMessage());
        }
        return "";
    }

    public static String getBqID() {
        if (cachedBqID == null) {
            // Only a non-null result is cached; a null result is fetched again on the next call.
            cachedBqID = ccs.get_bq_id();
        }
        return cachedBqID;
    }

    public static String getFileMD5(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "File does not exist for MD5 calculation: " + filePath);
            return null;
        }
        return calculateFileMD5(file, 0);
    }

    public static String getMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; null content throws, is caught, and
            // yields null.
            digest.update(content.getBytes());
            return hexHash(digest);
        } catch (Exception e) {
            Log.e(TAG, "UtilTools Exception is " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns "" for a missing file, where getFileMD5 returns null.
     */
    public static String getTimiVideoFileMD5(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        // For TIMI video, only read the first (fileSize % 16 + 8) bytes
        int partSize = (int) (file.length() % 16) + 8;
        // If the calculated partSize is greater than the file size, use the file size
        if (partSize > file.length()) {
            // A zero-length file clamps partSize to 0, which calculateFileMD5 treats as the whole
            // file, so the hash is of zero bytes.
            partSize = (int) file.length();
        }
        return calculateFileMD5(file, partSize);
    }

    private static String hexHash(MessageDigest digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lowercase hex digits per byte, high nibble first, with leading zeros kept: 0x0a
            // gives "0a", 32 characters for MD5.
            sb.append(Integer.toHexString((b >> 4) & 0xf));
            sb.append(Integer.toHexString(b & 0xf));
        }
        return sb.toString();
    }
}
