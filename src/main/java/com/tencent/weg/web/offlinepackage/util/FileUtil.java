/*
 * Static file helpers for the offline package code: recursive copy and delete of directory trees,
 * single-file copy, MD5 hashing, whole-file and stream reading, and the weg_web/offline_package
 * directories in app storage. copyDirFiles walks a tree and hands each plain file to copyFile,
 * stopping at the first failure. Most methods log errors through OfflinePackageLog and return
 * false, null or an empty string instead of throwing.
 */
package com.tencent.weg.web.offlinepackage.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Returns false if the source is not a listable directory; otherwise mirrors each child by
     * name under destFile, recursing into subdirectories, and returns true only when every file
     * copied.
     */
    public static boolean copyDirFiles(File srcFile, File destFile) {
        if (!srcFile.isDirectory()) {
            return false;
        }

        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        File[] srcFiles = srcFile.listFiles();
        if (srcFiles == null) {
            return false;
        }

        // 任一文件复制失败即停止
        for (File temSrcFile : srcFiles) {
            if (temSrcFile.isDirectory()) {
                if (!copyDirFiles(temSrcFile, new File(destFile, temSrcFile.getName()))) {
                    return false;
                }
            } else if (!copyFile(temSrcFile, new File(destFile, temSrcFile.getName()), "解压复制离线包文件")) {
                return false;
            }
        }
        return true;
    }

    /**
     * copy文件
     *
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @return 是否拷贝成功
     */
    public static boolean copyFile(File srcFile, File destFile, String reason) {
        boolean result;
        try {
            // Creates missing parents and an empty target first; an existing target is truncated
            // when FileOutputStream opens it, so old content is replaced.
            if (!destFile.exists()) {
                File parentFile = destFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                destFile.createNewFile();
            }
            try (InputStream inputStream = new FileInputStream(srcFile);
                 OutputStream outputStream = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[1024 * 8];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }
            // Success means only that the target exists with the source's byte length, e.g. 20,000
            // bytes in and 20,000 bytes out; contents are not compared.
            result = destFile.exists() && destFile.length() == srcFile.length();
            OfflinePackageLog.i(TAG, "copy file src=" + srcFile.getAbsolutePath()
                    + " dst=" + destFile.getAbsolutePath() + " reason: " + reason
                    + " result: " + result);
        } catch (Exception e) {
            OfflinePackageLog.e(TAG, "copyFile failed, srcFile=" + srcFile.getAbsolutePath()
                    + " destFile=" + destFile.getAbsolutePath(), e);
            result = false;
        }
        return result;
    }

    /**
     * Deletes depth-first so each directory is empty when its own delete runs; child results are
     * ignored and the return value is only whether dir itself was removed.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (files != null) {
                for (File file : files) {
                    deleteDirectory(file);
                }
            }
        }
        return dir.delete();
    }

    /**
     * 删除文件
     *
     * @param file 文件
     */
    public static void deleteFile(File file, String reason) {
        // Logs before trying; a missing file is a no-op, the delete result is not checked, and
        // File.delete leaves a non-empty directory in place.
        try {
            OfflinePackageLog.i(TAG, "delete file: " + file.getAbsolutePath() + " reason:" + reason);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            OfflinePackageLog.e(TAG, "deleteFile failed, file=" + file.getAbsolutePath(), e);
        }
    }

    /**
     * Returns the text after the last dot, e.g. "index.html" gives "html"; no dot, or a dot only
     * at index 0 as in ".gitignore", gives an empty string.
     */
    public static String getExtensions(String url) {
        int index = url.lastIndexOf(".");
        if (index > 0) {
            return url.substring(index + 1);
        }
        return "";
    }

    public static String getFullMd5(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] digest = md5.digest();
            StringBuilder hexString = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xFF maps a negative byte into 0..255 and one-digit results get a
                // leading zero, e.g. -1 gives "ff" and 10 gives "0a", so the result is always 32
                // characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            OfflinePackageLog.e(TAG, "getFullMd5 failed", e);
        }
        return "";
    }

    /**
     * Reads in 10 MB chunks and returns only the first 10 hex characters of the MD5; a null or
     * missing file or a read error yields an empty string.
     */
    public static String getMd5(File file) {
        RandomAccessFile raFile = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            if (file == null) {
                return "";
            }

            if (!file.exists()) {
                return "";
            }
            raFile = new RandomAccessFile(file, "r");
            int len = -1;
            byte[] md5byte = new byte[1024 * 10240];
            while ((len = raFile.read(md5byte)) != -1) {
                md5.update(md5byte, 0, len);
            }
            // Signum 1 keeps the value positive; toString(16) drops leading zeros, so padding back
            // to 32 digits keeps a digest starting 0x00 from shifting the 10-character cut.
            BigInteger bigInt = new BigInteger(1, md5.digest());
            String md5Value = bigInt.toString(16);
            while (md5Value.length() < 32) {
                md5Value = "0" + md5Value;
            }
            md5Value = md5Value.substring(0, 10);
            return md5Value;
        } catch (NoSuchAlgorithmException | IOException e) {
            OfflinePackageLog.e(TAG, "getMd5 failed, file=" + file.getAbsolutePath(), e);
        } finally {
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException e) {
                    OfflinePackageLog.e(TAG, "getMd5 failed, file=" + file.getAbsolutePath(), e);
                }
            }
        }
        return "";
    }

    /**
     * Returns weg_web/offline_package under the app cache directory, creating it if absent, or
     * null without a context; getOfflinePackageRootDir does the same under the files directory.
     */
    public static File getOfflinePackageCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File offlinePackageFile = new File(context.getCacheDir() + "/weg_web/offline_package/");
        if (!offlinePackageFile.exists()) {
            offlinePackageFile.mkdirs();
        }
        return offlinePackageFile;
    }

    public static File getOfflinePackageRootDir(Context context) {
        if (context == null) {
            return null;
        }
        File offlinePackageFile = new File(context.getFilesDir() + "/weg_web/offline_package/");
        if (!offlinePackageFile.exists()) {
            offlinePackageFile.mkdirs();
        }
        return offlinePackageFile;
    }

    /**
     * Any exception, such as a missing file, is logged and gives null.
     */
    public static byte[] readFile(File file) {
        try {
            try (FileInputStream stream = new FileInputStream(file)) {
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                return buffer;
            }
        } catch (Exception e) {
            OfflinePackageLog.e(TAG, "readFile failed, file=" + file.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Decodes with the platform default charset; the stream is read to its end but not closed, and
     * read errors propagate.
     */
    public static String readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        // 先收集全部字节再解码，避免多字节字符被缓冲区边界截断
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        return new String(outputStream.toByteArray());
    }

    /**
     * First 10 hex characters of the MD5 of value's default-charset bytes, or an empty string if
     * MD5 is unavailable; a null value throws from getBytes.
     */
    public static String getMd5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte aByte : bytes) {
                String hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            digest.reset();
            value = builder.substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            OfflinePackageLog.e(TAG, "getMd5 failed, value=" + value, e);
            value = "";
        }
        return value;
    }
}
