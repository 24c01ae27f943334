/*
 * Static file helpers. They check and read assets, copy asset trees to disk, read and write text
 * and JSON in the app's external files directory, and choose a login background image from several
 * fallback locations. verifyIntegrity combines computeFileSize and computeHeaderChecksum: the
 * exact length must match, and so must a CRC32 over the first 4096 bytes. Methods that take no
 * Context fetch one from BaseApplication.getAppContext() and return null or false when it is
 * missing. I/O failures are mostly logged or swallowed and reported as null or false.
 */
package com.tornenor.module_umi.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import updatelog.AppLoggers;

import com.tornenor.module_umi.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * The number of leading bytes hashed by computeHeaderChecksum, which is 4 KiB.
     */
    private static final int FILE_HEADER_CHECK_BYTES = 4096;
    static String TAG = "FileUtils";

    /**
     * 检查assets中的文件是否存在
     *
     * @param assetManager assets管理器
     * @param path         文件路径
     * @return true 表示文件存在，false 表示文件不存在
     */
    public static boolean checkFileExists(AssetManager assetManager, String path) {
        // Opening the asset is the existence test. The stream is closed at once without being
        // read.
        try {
            InputStream inputStream = assetManager.open(path);
            inputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * File.length returns 0 for a missing file, so a missing file and an empty file look the same.
     * verifyIntegrity rejects expectedSize <= 0, so a missing file cannot match.
     */
    public static long computeFileSize(String path) {
        String target = path;
        if (target == null || target.isEmpty()) {
            return 0L;
        }
        return new File(target).length();
    }

    public static String computeHeaderChecksum(String path) {
        String target = path;
        if (target == null || target.isEmpty()) {
            return null;
        }

        byte[] buffer = new byte[FILE_HEADER_CHECK_BYTES];
        try (FileInputStream in = new FileInputStream(target)) {
            // Only one read call is made, and the CRC covers exactly the bytes it returned, at
            // most 4096. An empty file reads -1 and gives null.
            int read = in.read(buffer, 0, buffer.length);
            if (read <= 0) {
                return null;
            }
            CRC32 crc32 = new CRC32();
            crc32.update(buffer, 0, read);
            // The hex string has no leading zeros and is uppercase, so CRC value 0x00ABCDEF
            // becomes "ABCDEF". verifyIntegrity compares the result ignoring case.
            return Long.toHexString(crc32.getValue()).toUpperCase();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates or overwrites outPath but does not create its parent directory. For entries inside a
     * folder, extractAssetFolder has already created that directory.
     */
    private static boolean copyAssetFile(AssetManager assetManager, String assetPath, String outPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetPath);
            File outFile = new File(outPath);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error copying asset file: " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing streams: " + e.getMessage());
            }
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies through a 1 KiB buffer until the end of the stream. Closing either stream is left
        // to the caller.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean extractAssetFolder(AssetManager assetManager, String assetPath, String outPath) {
        try {
            // AssetManager.list returns the child names of assetPath. An empty array is taken to
            // mean assetPath is a single file.
            String[] files = assetManager.list(assetPath);
            if (files == null) {
                return false;
            }

            if (files.length == 0) {
                // 这是一个文件，直接拷贝
                String log = "Copying file: " + assetPath;
                return copyAssetFile(assetManager, assetPath, outPath);
            }

            // 这是一个文件夹，递归拷贝
            File outDir = new File(outPath);
            // success starts false if the directory could neither be found nor created. The &=
            // keeps any failure while every remaining child is still tried. With three children
            // where the second fails, all three are attempted and the result is false.
            boolean success = outDir.exists() || outDir.mkdirs();
            for (String fileName : files) {
                // The same separator joins both the asset path and the output path; on Android it
                // is "/".
                String innerAssetPath = assetPath + File.separator + fileName;
                String innerOutPath = outPath + File.separator + fileName;
                String log = "Extracting: " + innerAssetPath;
                success &= extractAssetFolder(assetManager, innerAssetPath, innerOutPath);
            }
            return success;
        } catch (IOException e) {
            Log.e(TAG, "Error extracting asset folder: " + e.getMessage());
            return false;
        }
    }

    public static byte[] getAssetsByteArray(Context context, String assetPath) {
        // A null context or a null or empty path returns null after logging, without opening
        // anything.
        if (context == null || assetPath == null || assetPath.isEmpty()) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "getAssetsByteArray: Invalid input parameters");
            return null;
        }
        try {
            AssetManager assetManager = context.getAssets();

            // The whole asset is buffered in memory. An open or read failure is logged and ends in
            // the null at the end.
            try (InputStream inputStream = assetManager.open(assetPath);
                 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
                return byteArrayOutputStream.toByteArray();
            } catch (IOException e) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "getAssetsByteArray IOException: " + e.getMessage());
            }
        } catch (Exception e) {
            // Catches exceptions other than IOException, such as one from getAssets, so the method
            // still returns null.
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "getAssetsByteArray general exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Tries three sources in order: umi/download/atmosphere/Login.jpg under the persistent path,
     * then the first decodable .png or .jpg in SplashLauncher under the persistent path, then the
     * same in the assets Splash folder. It returns null when none yields a bitmap.
     */
    public static Bitmap getBackgroundBitmap() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Context is null.");
            return null;
        }

        // 优先从持久化存储目录加载资源
        File externalBgFile = new File(getPersistentPath(context), "umi/download/atmosphere");
        File externalLoginImageFile = new File(externalBgFile, "Login.jpg");

        // A file that exists but does not decode falls through to the next source.
        if (externalLoginImageFile.exists() && externalLoginImageFile.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(externalLoginImageFile.getAbsolutePath());
            if (bitmap != null) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " Background bitmap loaded from: " + externalLoginImageFile.getAbsolutePath());
                return bitmap;
            }
        }

        // File joins the leading-slash child to the parent, so this resolves to SplashLauncher
        // under the persistent path. listFiles gives no guaranteed order, so which image counts as
        // first depends on the file system.
        File splashDir = new File(getPersistentPath(context), "/SplashLauncher/");
        if (splashDir.exists() && splashDir.isDirectory()) {
            File[] files = splashDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && (file.getName().endsWith(".png") || file.getName().endsWith(".jpg"))) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " Background bitmap loaded from: " + file.getAbsolutePath());
                            return bitmap;
                        }
                    }
                }
            }
        }

        // 从 assets 加载
        AssetManager assetManager = context.getAssets();
        try {
            // The extension test is case-sensitive, so a name ending in ".PNG" is skipped. An
            // IOException from opening any one file ends the whole asset scan through the outer
            // catch.
            String[] files = assetManager.list("Splash");
            if (files != null) {
                for (String filename : files) {
                    if (filename.endsWith(".png") || filename.endsWith(".jpg")) {
                        try (InputStream is = assetManager.open("Splash/" + filename)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            if (bitmap != null) {
                                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " Background bitmap loaded from assets: Splash/" + filename);
                                return bitmap;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, TAG + " Error loading bitmap from assets: " + e.getMessage());
        }

        // 如果没有找到任何背景图片，返回null
        return null;
    }

    /**
     * Returns null when there is no context, the asset is absent, the text is empty, or the JSON
     * does not parse. fileName is relative to the assets root.
     */
    public static JSONObject getConfigFromAssets(String fileName) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Context is null.");
            return null;
        }

        if (!isFileExistInAssets(context, fileName)) {
            Log.e(TAG, "File " + fileName + " does not exist in assets.");
            return null;
        }

        String jsonString = readJsonStringFromAssets(context, fileName);
        // TextUtils.isEmpty covers both the null returned on failure and an empty string.
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "Config file is empty or could not be read.");
            return null;
        }

        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON string.", e);
            return null;
        }
    }

    /**
     * Same as getConfigFromAssets, but reads fileName relative to the external files directory,
     * and a missing file shows up as null text.
     */
    public static JSONObject getConfigFromExternalFilesDir(String fileName) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Context is null.");
            return null;
        }

        String jsonString = readFileFromExternalFilesDir(context, fileName);
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "Config file is empty or not found.");
            return null;
        }

        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON from file: " + fileName, e);
            return null;
        }
    }

    /**
     * 获取持久化存储路径
     * 优先使用external files dir，如果不可用则使用internal files dir
     *
     * @param context 上下文
     * @return 持久化存储路径
     */
    public static String getPersistentPath(Context context) {
        // 尝试使用external files dir
        File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and canWrite
        // rejects a read-only mount. The path returned can therefore change with the storage
        // state, which moves where getBackgroundBitmap looks.
        if (externalFilesDir != null && externalFilesDir.canWrite()) {
            return externalFilesDir.getAbsolutePath();
        }

        // 如果external不可用，使用internal files dir
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isFileExistInAssets(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(fileName);
            // open either returns a stream or throws, so reaching this point means the asset
            // exists.
            if (is != null) {
                is.close();
            }
            return true;
        } catch (IOException e) {
            // File does not exist
            String log = "File " + fileName + " does not exist in assets.";
            return false;
        }
    }

    public static String readFileFromExternalFilesDir(Context context, String fileName) {
        // A null argument selects the root of the app-specific external directory rather than a
        // typed subfolder.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            Log.e(TAG, "readFileFromExternalFilesDir External files directory is null.");
            return null;
        }

        File file = new File(externalFilesDir, fileName);
        // A directory with this name passes the exists check. Opening it then throws, and the
        // method returns null.
        if (!file.exists()) {
            Log.e(TAG, "readFileFromExternalFilesDir File " + fileName + " does not exist.");
            return null;
        }

        ByteArrayOutputStream json = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = bis.read(buffer)) != -1) {
                // The bytes are decoded once at the end with the platform default charset.
                json.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e(TAG, "readFileFromExternalFilesDir Error reading file " + fileName, e);
            return null;
        }
        return json.toString();
    }

    private static String readJsonStringFromAssets(Context context, String fileName) {
        // readLine strips line terminators, so the lines are joined with no separator. The reader
        // decodes with the platform default charset.
        if (!isFileExistInAssets(context, fileName)) {
            return null;
        }

        StringBuilder jsonString = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            // 读取失败时返回已读到的内容
        }
        return jsonString.toString();
    }

    public static boolean verifyIntegrity(String path, long expectedSize, String expectedChecksum) {
        String target = path;
        // Requires a non-empty path, a positive size and a non-empty checksum. Any other input
        // fails at once.
        if (target == null || target.isEmpty() || expectedSize <= 0 || expectedChecksum == null || expectedChecksum.isEmpty()) {
            return false;
        }
        // The cheap length check runs before the file is opened for hashing. Example: expecting
        // 10,000 bytes and "1A2B3C4D", a 9,999-byte file returns false here without being read.
        if (computeFileSize(target) != expectedSize) {
            return false;
        }

        String localChecksum = computeHeaderChecksum(target);
        if (localChecksum == null) {
            return false;
        }
        // Only the first 4096 bytes feed the CRC, so bytes past that point take no part in the
        // comparison.
        return localChecksum.equalsIgnoreCase(expectedChecksum);
    }

    /**
     * Overwrites any existing file of that name. content is encoded with the platform default
     * charset. A null content throws NullPointerException, which the IOException handler does not
     * catch.
     */
    public static boolean writeFileToExternalFilesDir(String fileName, String content) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "writeFileToExternalFilesDir Context is null.");
            return false;
        }

        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            Log.e(TAG, "writeFileToExternalFilesDir: External files directory is null.");
            return false;
        }

        File file = new File(externalFilesDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes());
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeFileToExternalFilesDir: Error writing file.", e);
            return false;
        }
    }
}
