/*
 * Collects static file, asset and JSON helpers for the launcher, built on java.io, the Android
 * AssetManager and org.json. Asset helpers copy bundled files or folders to disk, or read them
 * into strings, JSON objects, bitmaps or natively created ByteBuffers. Storage helpers pick
 * external app storage when it is usable and fall back to internal storage otherwise. JSON helpers
 * reduce a per-task library config to a {"libs", "assets"} object for the current CPU ABI, then
 * turn its entries into name lists that areListsEqual can compare. The class holds no state beyond
 * the log tag, so calls need no order.
 */
package com.calteza.module_launcher.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import bq.hok;

import com.calteza.module_launcher.BaseApplication;
import com.calteza.module_launcher.Helper.HttpHelper;
import com.calteza.module_launcher.JNIBridge;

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
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    /**
     * Log tag shared by most methods; readFileContent declares a local copy, and several methods
     * pass the literal "FileUtils" instead.
     */
    static String TAG = "FileUtils";

    /**
     * Recursively copies an asset path to aDestPath and returns true only when every file copy and
     * directory creation succeeded. AssetManager.list returns an empty array for a plain file, so
     * a zero-length listing is copied as a single file.
     */
    public static boolean extractAssetFolder(AssetManager aAssetManager, String aAssetPath, String aDestPath) {
        try {
            String[] list = aAssetManager.list(aAssetPath);
            // A null listing means the asset path could not be listed, so nothing is copied and
            // the call reports failure.
            if (list == null) {
                return false;
            }
            // An empty asset directory also lists as zero entries, so it takes this branch as
            // well. Opening it as a file then fails, and the call returns false.
            if (list.length == 0) {
                Log.d("Assets:", aAssetPath);
                return copyAssetFile(aAssetManager, aAssetPath, aDestPath);
            }
            // The second check lets a destination directory that already exists count as success,
            // because mkdirs returns false in that case.
            boolean mkdirs = new File(aDestPath).mkdirs() || new File(aDestPath).isDirectory();
            for (String str : list) {
                Log.d("Assets:", aAssetPath + "/" + str);
                // The result is ANDed across all children and the mkdirs result. A directory
                // that already exists counts as created.
                mkdirs &= extractAssetFolder(aAssetManager, aAssetPath + File.separator + str, aDestPath + File.separator + str);
            }
            return mkdirs;
        } catch (IOException e) {
            Log.e(TAG, "extractAssetFolder: exception " + e.getMessage());
            return false;
        }
    }
    /**
     * Tests whether an asset exists by opening and closing it. Any IOException, whether the asset
     * is missing or unreadable, gives false.
     */
    public static boolean checkFileExists(AssetManager assetManager, String filePath) {
        try {
            InputStream inputStream = assetManager.open(filePath);
            inputStream.close();
            return true; // 文件存在
        } catch (IOException e) {
            return false; // 发生异常，文件不存在或无法访问
        }
    }
    /**
     * Reads a whole UTF-8 asset and parses it as one JSON object. It returns null when opening,
     * reading or parsing fails, and logs the error.
     */
    public static JSONObject loadJSONFromAsset(AssetManager assetManager, String filePath) {
        JSONObject retObj = null;
        try (InputStream inputStream = assetManager.open(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        ) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are put back between lines, so multi-line JSON keeps its layout.
                // JSON parsing ignores the whitespace anyway.
                builder.append(line).append(System.lineSeparator());
            }
            String jsonString = builder.toString();
            retObj = new JSONObject(jsonString);

        } catch (IOException | JSONException e) {
            hok.launcher.error(hok.launcher.cat.common, "loadJSONFromAsset: exception is :" + e.getMessage());

        }

        return retObj;
    }
    /**
     * Streams an asset to aDest in 1024-byte chunks, overwriting any existing file. It returns
     * true once the input is exhausted and false on any IOException, including a destination
     * directory that does not exist.
     */
    public static boolean copyAssetFile(AssetManager aAssetManager, String aSource, String aDest) {
        try (InputStream in = aAssetManager.open(aSource); OutputStream out = new FileOutputStream(aDest)) {
            byte[] bArr = new byte[1024];
            while (true) {
                int read = in.read(bArr);
                // A read of zero or -1 ends the copy. For a stream of 2500 bytes the loop writes
                // 1024, 1024 and 452 bytes, then stops.
                if (read > 0) {
                    out.write(bArr, 0, read);
                } else {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads a file into a ByteBuffer allocated by JNIBridge.nativeCreateBuffer, sized to the file
     * length. It returns null if the file is missing, the allocation fails or reading throws.
     */
    public static ByteBuffer getFileByteBuffer(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;  // 文件不存在
        }

        // The long length is cast to int, so the buffer size follows Java's narrowing of
        // file.length().
        ByteBuffer buffer = JNIBridge.nativeCreateBuffer((int) file.length());
        if (buffer == null) {
            // A null buffer is reported through HttpHelper under the "dcm_task" key, and also
            // logged.
            HttpHelper.getInstance().post("dcm_task", "nativeCreateBuffer get null");
            hok.launcher.error(hok.launcher.cat.common, "Failed to create ByteBuffer using nativeCreateBuffer");
            return null;
        }
        try (FileInputStream fis = new FileInputStream(file);
             FileChannel channel = fis.getChannel()) {
            // A single channel read fills the buffer from position 0. flip then sets the limit to
            // the bytes actually read and rewinds the position to 0, so callers read from the
            // start.
            channel.read(buffer);
            buffer.flip();
        } catch (IOException e) {
            e.printStackTrace();
            hok.launcher.error(hok.launcher.cat.common, "getFileByteBuffer exception: " + e.getMessage());
            return null;
        }

        return buffer;
    }

    /**
     * Reads the content of an asset file into a ByteBuffer.
     *
     * @param context   The application context.
     * @param assetPath The path to the asset file.
     * @return A ByteBuffer containing the content of the asset file, or null if an error occurs.
     */
    public static ByteBuffer getAssetsByteBuffer(Context context, String assetPath) {
        // A null context, a null path or an empty path is rejected before any asset access.
        if (context == null || assetPath == null || assetPath.isEmpty()) {
            hok.launcher.error(hok.launcher.cat.common, "getAssetsByteBuffer: Invalid input parameters");
            return null;
        }

        try {
            AssetManager assetManager = context.getAssets();
            try (InputStream inputStream = assetManager.open(assetPath)) {
                // Retrieve the file size to allocate the ByteBuffer
                int fileSize = inputStream.available();

                // If the file is empty or contains no data, log error and return null
                if (fileSize <= 0) {
                    hok.launcher.error(hok.launcher.cat.common, "getAssetsByteBuffer: Empty file");
                    return null;
                }

                // Create a ByteBuffer with the size of the file
                ByteBuffer buffer = JNIBridge.nativeCreateBuffer(fileSize);
                if (buffer == null) {
                    HttpHelper.getInstance().post("dcm_task", "nativeCreateBuffer get null");
                    hok.launcher.error(hok.launcher.cat.common, "Failed to create ByteBuffer using nativeCreateBuffer");
                    return null;
                }
                // Read the file into the buffer using a buffer of bytes
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    // put advances the buffer position chunk by chunk. For an asset of 3000 bytes
                    // the position ends at 3000 before flip.
                    buffer.put(buf, 0, len);
                }

                buffer.flip();  // Prepare the buffer for reading
                return buffer;

            } catch (IOException e) {
                hok.launcher.error(hok.launcher.cat.common, "getAssetsByteBuffer IOException: " + e.getMessage());
            }
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "getAssetsByteBuffer general exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Deletes only the regular files directly inside the given folder. Subfolders and their
     * contents are left alone, and the folder itself is kept.
     */
    public static boolean deleteFiles(File file) {
        if (null == file) {
            hok.launcher.error(hok.launcher.cat.common, "deleteFiles input folder is null");
            return false;
        }
        boolean result = true;
        // listFiles returns null when the path is not a readable directory. The method then
        // deletes nothing and returns true.
        File[] files = file.listFiles();
        if (null != files) {
            for (File file2 : files) {
                if (file2.isFile()) {
                    // The result stays true only if every file deletion succeeds, but the loop
                    // still tries every file after a failure.
                    result &= file2.delete();
                }
            }
        }
        return result;
    }


    /**
     * 删除文件夹内部内容的功能
     *
     * @param directory 要清理内容的文件夹
     */

    public static boolean deleteDirectory(File directory) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            Log.e(TAG, "Provided directory is null, doesn't exist, or is not a directory.");
            return false;
        }

        boolean isSuccessful = true;

        File[] files = directory.listFiles();

        if (files == null) {
            Log.e(TAG, "No files found in directory.");
            return false;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                // A subdirectory is emptied first, because File.delete removes a directory only
                // when it is empty.
                isSuccessful = deleteDirectory(f);
            }

            // A subdirectory is deleted only if emptying it succeeded. Regular files are always
            // attempted.
            if (f.isFile() || (f.isDirectory() && isSuccessful)) {
                isSuccessful = f.delete();
            }

            // The first failure stops the walk, so later entries are left in place.
            if (!isSuccessful) {
                Log.e(TAG, "Failed to delete file: " + f.getAbsolutePath());
                break;
            }
        }
        return isSuccessful;
    }


    /**
     * 获取持久化数据保存路径
     *
     * @param context 应用上下文
     * @return 持久化数据保存路径
     */

    public static String getPersistentPath(Context context) {
        String path;
        File externalDir = context.getExternalFilesDir(null);

        if (externalDir != null && externalDir.canWrite()) {
            // Access permission available, use external files directory
            path = externalDir.getAbsolutePath();
        } else {
            // No permission, use app's internal storage
            path = context.getFilesDir().getAbsolutePath();
        }

        return path;
    }

    /**
     * 删除指定路径的文件
     *
     * @param filePath 要删除的文件的全路径
     */
    public static void deleteFileByPath(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                if (!file.delete()) {
                    Log.e(TAG, "deleteFileByPath: delete fail");
                }
            }
        } else {
            Log.e(TAG, "deleteFileByPath: filePath is empty");
        }
    }

    /**
     * Returns true when folderPath is already a directory, otherwise the result of mkdirs. An
     * existing regular file at that path makes mkdirs return false.
     */
    public static boolean createFolderWithPath(String folderPath) {
        File destFolder = new File(folderPath);
        boolean isSuccess = destFolder.exists() && destFolder.isDirectory();
        if (isSuccess) {
            return true;
        }
        return destFolder.mkdirs();
    }

    /**
     * 创建持久化文件夹
     *
     * @param context 应用程序的上下文
     * @param name 持久化文件夹的名称
     * @return 创建好的持久化文件夹
     */
    public static File createPersistentDir(Context context, String name) {
        File dir;

        // 尝试使用外部存储存放文件
        if (context.getExternalFilesDir(null) != null) {
            dir = new File(context.getExternalFilesDir(null), name);
        } else { // 如果外部存储不可用则使用应用的内部存储
            dir = new File(context.getFilesDir(), name);
        }

        // 如果文件夹不存在则创建文件夹
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * 在给定的路径下尝试寻找指定名字的子文件夹。如果不存在，则创建该子文件夹。
     *
     * @param parentFolderPath 父文件夹的路径
     * @param subFolderName 子文件夹的名字
     * @return 子文件夹的路径，如果创建或查找失败，则返回 null
     */
    public static String createSubFolder(String parentFolderPath, String subFolderName) {
        if (parentFolderPath == null || parentFolderPath.isEmpty()) {
            return null;  // 无效的父文件夹路径
        }

        File parentFolder = new File(parentFolderPath);
        if (!parentFolder.exists() || !parentFolder.isDirectory()) {
            return null;  // 指定的路径不是一个有效的文件夹
        }

        File subFolder = new File(parentFolder, subFolderName);
        if (!subFolder.exists()) {
            // mkdir rather than mkdirs is used, so a subFolderName containing separators fails
            // unless its intermediate folders already exist.
            if (!subFolder.mkdir()) {
                return null;  // 创建子文件夹失败
            }
        }

        return subFolder.getAbsolutePath();
    }
    /**
     * Moves a folder tree by copying each file and then deleting it, recursing into subfolders.
     * Existing files at the destination are overwritten. Errors are not returned to the caller.
     */
    public static void moveFolder(String srcPath, String destPath) {
        File sourceFolder = new File(srcPath);
        File destFolder = new File(destPath);

        // 创建目标文件夹
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }
        hok.launcher.info(hok.launcher.cat.common, "moveFolder sourcePath : " + srcPath + " targetPath : " + destPath);
        // 获取源文件夹下的所有文件和子文件夹
        File[] files = sourceFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // 递归移动子文件夹
                    moveFolder(file.getAbsolutePath(), destPath + "/" + file.getName());
                } else {
                    // 移动文件
                    boolean copied = true;
                    try (FileInputStream fis = new FileInputStream(file);
                         FileOutputStream fos = new FileOutputStream(destPath + "/" + file.getName())) {

                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = fis.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        copied = false;
                    }
                    // 删除源文件
                    if (copied) {
                        // A source file is removed only after its copy finishes without an
                        // IOException. A failed copy leaves the file in the source folder.
                        file.delete();
                    }
                }
            }
        }
        // 删除源文件夹
        sourceFolder.delete();
    }

    /**
     * Reads a file into an array sized to its length with one read call. It returns null on
     * IOException, and the stream is closed in finally.
     */
    public static byte[] readFileToByteArray(File file) {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[(int) file.length()];
            bis.read(buffer);
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Returns the private app directory from Context.getDir, which creates the directory when
     * needed.
     */
    public static File getPrivateLibFile(Context context, String path) {
        File desDir = context.getDir(path,Context.MODE_PRIVATE);
        if (desDir != null && desDir.exists()) {
            desDir.mkdirs();
        }
        return desDir;
    }
    /**
     * Ensures csbPath exists under the internal files directory and creates the subfolders "0" and
     * "1" inside it. The loop runs j from 0 to 1. It returns the parent folder.
     */
    public static File getCustomCsbFile(Context context, String csbPath) {
        File destPath = new File(context.getFilesDir(), csbPath);
        if (!destPath.exists()) {
            destPath.mkdirs();
        }

        for (int j = 0; j < 2; j++) {
            String subPath = destPath.getPath() + "/" + j + "/";
            File destSubPath = new File(subPath);
            if (!destSubPath.exists()) {
                destSubPath.mkdirs();
            }
        }
        return destPath;
    }
    /**
     * 解析JSON对象并返回与任务名称相关的库信息的主要功能。
     * 如果根对象为null，则返回null；解析失败时抛出RuntimeException。
     *
     * @param rootObj  包含所有任务的库信息的根JSON对象。
     * @param taskName 需要获取库配置的任务名称。
     * @return 包含库信息的任务特定JSON对象，如libs列表等，或者在根对象为null时返回null。
     */
    public static JSONObject parseJsonObj(JSONObject rootObj, String taskName) {
        if (rootObj == null) {
            hok.launcher.error(hok.launcher.cat.common, "parseJsonObj root is null");
            HttpHelper.getInstance().post("parse_json", "root is null,taskName:" + taskName);
            return null;
        }
        // The ABI string is the key into the library object, so a task without an entry for this
        // device's ABI fails with a JSONException.
        String osVersion = SystemUtils.getUseableCPUABI();
        try {
            JSONObject newObj = new JSONObject();

            JSONObject taskObj = rootObj.getJSONObject(taskName);
            JSONArray libArray = taskObj.getJSONObject("library").getJSONArray(osVersion);
            newObj.put("libs", libArray);

            if (taskObj.has("assets")) {
                JSONArray assetsArray = taskObj.getJSONArray("assets");
                newObj.put("assets", assetsArray);
            }

            return newObj;
        } catch (JSONException e) {
            hok.launcher.error(hok.launcher.cat.common, "parseJsonObj fail taskName:" + taskName + ",exception:" + e.getMessage());
            HttpHelper.getInstance().post("parse_json", "taskName:" + taskName + ",exception:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }
    /**
     * Looks for a split APK whose path ends with the usable ABI, with hyphens turned into
     * underscores, plus ".apk". For arm64-v8a that suffix is "arm64_v8a.apk", which matches a
     * split named split_config.arm64_v8a.apk.
     */
    public static String getAPKLibPath(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String [] apkList = appInfo.splitSourceDirs;
            if (apkList != null) {
                String targetApkName = SystemUtils.getUseableCPUABI().replace('-', '_') + ".apk";
                for (String apk : apkList) {
                    if (apk.endsWith(targetApkName)) {
                        return apk;
                    }
                }
                Log.i(TAG, "LibAPKPath not found split_config.ABI.apk");
            }
            // With no splits, or no matching split, the base APK path is returned. Null is
            // returned only when the package lookup fails.
            return appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAPKLibPath: exception : " + e);
            hok.launcher.error(hok.launcher.cat.common, "getAPKLibPath: exception : " + e.getMessage());
            HttpHelper.getInstance().post("env_path", "getAPKLibPath exception:" + e.getMessage());
            return null;
        }
    }
    /**
     * Picks a splash bitmap: first the first decodable .png or .jpg file in SplashLauncher under
     * the persistent path, then the first decodable one in the "Splash" assets folder. It returns
     * null when neither has one.
     */
    public static Bitmap getBackgroundBitmap() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Context is null.");
            return null;
        }

        // Check the "SplashLauncher" folder in the persistent storage first.
        File directory = new File(getPersistentPath(context), "/SplashLauncher/");
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The extension check is case-sensitive, and listFiles gives no guaranteed
                    // order, so with several images the one returned is whichever decodes first in
                    // listing order.
                    if (file.isFile() && (file.getName().endsWith(".png") || file.getName().endsWith(".jpg"))) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            return bitmap;
                        }
                    }
                }
            }
        }
        AssetManager assetManager = context.getAssets();
        try {
            String[] files = assetManager.list("Splash");
            if (files != null) {
                for (String filename : files) {
                    if (filename.endsWith(".png") || filename.endsWith(".jpg")) {
                        // Each asset stream is closed before the next one is tried. A file that
                        // fails to decode is skipped rather than ending the search.
                        try (InputStream inputStream = assetManager.open("Splash/" + filename)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            if (bitmap != null) {
                                return bitmap;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from listing or opening ends the asset search, and the method then
            // returns null.
            Log.e(TAG, "Error loading bitmap from assets.", e);
        }

        return null;
    }

    /**
     * Checks that an asset exists by opening and closing it, and logs at debug level when it does
     * not.
     */
    public static boolean isFileExistInAssets(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(filePath);
            if (inputStream != null) {
                inputStream.close();
            }
            return true;
        } catch (IOException e) {
            // An exception will be thrown if the file doesn't exist.
            Log.d(TAG, "File " + filePath + " does not exist in assets.", e);
            return false;
        }
    }
    /**
     * Reads a whole file from the external files directory into a string. It returns null when the
     * directory is unavailable, the file is missing or reading fails, without falling back to
     * internal storage.
     */
    public static String readFileFromExternalFilesDir(Context context, String fileName) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if(externalFilesDir == null){
            Log.e(TAG, "External files directory is null.");
            return null;
        }
        File file = new File(externalFilesDir, fileName);

        if (!file.exists()) {
            Log.e(TAG, "File " + fileName + " does not exist.");
            return null;
        }

        StringBuilder contentBuilder = new StringBuilder();
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = bis.read(buffer)) != -1) {
                // The bytes are collected and decoded once at the end with the platform default
                // charset, which is UTF-8 on Android.
                bytesOut.write(buffer, 0, bytesRead);
            }
            contentBuilder.append(bytesOut.toString());

            return contentBuilder.toString();

        } catch (IOException e) {
            Log.e(TAG, "Error reading file " + fileName, e);
        }

        return null;
    }
    /**
     * 获取指定文件名的JSON配置。
     *
     * @param fileName 文件名称
     * @return JSONObject 包含文件内容的JSON对象。如果读取失败则返回null。
     */
    public static JSONObject getConfigFromExternalFilesDir(String fileName) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Context is null.");
            return null;
        }
        String jsonString = FileUtils.readFileFromExternalFilesDir(context, fileName);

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
     * Loads a JSON object from assets through readJsonStringFromAssets. It returns null for no
     * context, a missing asset, empty text or a parse error.
     */
    public static JSONObject getConfigFromAssets(String configPath){
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Context is null.");
            return null;
        }
        if (!isFileExistInAssets(context, configPath)) {
            Log.e(TAG, "File " + configPath + " does not exist in assets.");
            return null;
        }

        String jsonString = readJsonStringFromAssets(context, configPath);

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
     * Joins the asset's lines with no separator, so line breaks inside the JSON vanish. A read
     * error after opening returns whatever was read so far, and a missing asset gives null.
     */
    private static String readJsonStringFromAssets(Context context, String fileName) {
        if (isFileExistInAssets(context, fileName) == false) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Reads a text file with the platform charset, ending each line with "\n". A missing file
     * gives "", and an IOException returns the lines read before it.
     */
    public static String readFileContent(File file) {
        String TAG = "FileUtils";
        if(!file.exists()){
            Log.e(TAG,"File does not exist.");
            return "";
        }
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
                content.append("\n");
            }
        } catch (IOException e) {
            Log.e(TAG,"Error reading file: " + e.getMessage());
        }
        return content.toString();
    }
    /**
     * Checks the file system, not the APK assets, for a regular file named fileName directly
     * inside the given directory. Null or empty arguments, or a path that is not a directory, give
     * false.
     */
    public static boolean containsFile(String assetPath, String fileName) {
        if (assetPath == null || assetPath.isEmpty() || fileName == null || fileName.isEmpty()) {
            Log.e("FileUtils", "The provided folder path or file name is null or empty.");
            return false;
        }

        File dir = new File(assetPath);
        if (!dir.exists() || !dir.isDirectory()) {
            Log.e("FileUtils", "The provided path is not a valid directory.");
            return false;
        }
        try {
            File file = new File(dir, fileName);
            return file.exists() && file.isFile();
        }catch (Exception e){
            Log.e("FileUtils", "Error occured while searching for the file: " + e.getMessage());
            return false;
        }
    }
    /**
     * Reads a text file line by line, ending each line with the system line separator. Unlike
     * readFileContent, IOExceptions, including a missing file, go to the caller.
     */
    public static String readFile(String filePath) throws IOException {
        File file = new File(filePath);
        FileInputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append(System.getProperty("line.separator"));
        }

        reader.close();
        fis.close();

        return stringBuilder.toString();
    }
    /**
     * Compares two lists by size and then as sets, logging each value found in only one of them.
     * Duplicates are ignored past the size check: ["a","a","b"] and ["a","b","b"] both have size 3
     * and the set {a,b}, so the result is true.
     */
    public static boolean areListsEqual(List<String> list1, List<String> list2) {
        // Check if sizes are equal
        if (list1.size() != list2.size()) {
            return false;
        }

        // Convert lists to sets for order-independent comparison
        Set<String> set1 = new HashSet<>(list1);
        Set<String> set2 = new HashSet<>(list2);

        // Print all unmatching values in list1
        for (String value : set2) {
            if (!set1.contains(value)) {
                Log.e("FileUtils", "Value not found in list1: " + value);
            }
        }

        // Print all unmatching values in list2
        for (String value : set1) {
            if (!set2.contains(value)) {
                Log.e("FileUtils", "Value not found in list2: " + value);
            }
        }
        // Compare the two sets
        return set1.equals(set2);
    }
    /**
     * Lists the "name" of every "libs" entry whose type is not "csb", removing the first "_cp"
     * that is followed by a dot. For "libfoo_cp.so" the marker starts at index 6, and joining
     * substring(0,6) with substring(9) gives "libfoo.so".
     */
    public static List<String> getFormattedLibNames(JSONObject libConfig) {
        List<String> libNames = new ArrayList<>();
        try {
            JSONArray libsArray = libConfig.getJSONArray("libs");
            for (int j = 0; j < libsArray.length(); j++) {
                JSONObject libObj = libsArray.getJSONObject(j);
                String libType = libObj.optString("type", "");
                if (libType.equals("csb")) {
                    continue;
                }
                String libName = libObj.optString("name", "");
                int index = libName.indexOf("_cp.");
                if (index != -1) {
                    libName = libName.substring(0, index) + libName.substring(index + 3);
                }
                libNames.add(libName);
            }
        } catch (JSONException e) {
            Log.e("FileUtils", "Error processing JSON Array: " + e.getMessage());
        }
        return libNames;
    }
    /**
     * Builds "<char>/<rest>.<ext>" for every "libs" entry of type "csb". It takes the character at
     * index 3 of the part before the first dot, the text from index 5 onward, and the second dot
     * part. For "lib1_42.dat" the parts are "lib1_42" and "dat", giving '1', "42" and "1/42.dat".
     */
    public static List<String> getFormattedCsbFileNames(JSONObject libConfig) {
        List<String> formattedFileNames = new ArrayList<>();
        try {
            JSONArray libsArray = libConfig.getJSONArray("libs");
            for (int j = 0; j < libsArray.length(); j++) {
                JSONObject libObj = libsArray.getJSONObject(j);
                String libName = libObj.optString("name", "");
                // split uses a regex, so the dot is escaped. A name whose text before the first
                // dot is shorter than five characters, or that has no dot, throws an unchecked
                // exception here, which the JSONException catch does not handle.
                String[] parts = libName.split("\\.");
                String type = libObj.optString("type", "lib");
                if (type.equals("csb")) {
                    char push0IdChar = parts[0].charAt(3);
                    String push0IdPart = parts[0].substring(5);
                    String push0IdAndPush1Id = push0IdPart + "." + parts[1];
                    String formattedName = String.format("%c/%s", push0IdChar, push0IdAndPush1Id);
                    formattedFileNames.add(formattedName);
                }
            }
        } catch (JSONException e) {
            Log.e("FileUtils", "Error processing JSON Array: " + e.getMessage());
        }
        return formattedFileNames;
    }

    /**
     * Logs each element with its zero-based index under the given tag, or a single message for a
     * null list.
     */
    public static void printStringList(List<String> list, String strTag) {
        if(list == null){
            Log.i("FileUtils", "List is null.");
            return;
        }
        try {
            int index = 0;
            for (String str : list) {
                Log.i("FileUtils", strTag + " Item " + index + ": " + str);
                index++;
            }
        }catch (Exception e) {
            Log.e("FileUtils", "Error printing the list: " + e.getMessage());
        }
    }
}
