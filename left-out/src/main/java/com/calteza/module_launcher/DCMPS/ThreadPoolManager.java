/*
 * Extracts native libraries and asset files described by a task JSON into typed output directories
 * using a thread pool, and can check files already extracted against their CRC values. A caller
 * stores the JSON in taskInfoObj (verifyAndDeleteModifiedAssets does this). executeTask then asks
 * getTaskList for one FileInfo per file, each holding the file bytes in a ByteBuffer with its
 * output path, size and CRC; the bytes come from the APK on API 23 and up, or from the native
 * library directory below that. Each FileInfo runs as a CustomCallable on the shared cached pool,
 * and results are gathered in completion order. Progress is posted as a percentage and any nonzero
 * result code is kept in mErrorCode. The pool is shut down after one run and the field is final,
 * so another run needs destroyInstance followed by getsInstance.
 */
package com.calteza.module_launcher.DCMPS;

import android.os.Build;

import bq.hok;

import com.calteza.module_launcher.Helper.Event;
import com.calteza.module_launcher.Helper.EventBus;
import com.calteza.module_launcher.Helper.HttpHelper;
import com.calteza.module_launcher.JNIBridge;
import com.calteza.module_launcher.Utils.FileUtils;
import com.calteza.module_launcher.Utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线程池管理类
 */

public class ThreadPoolManager {

    /**
     * Tears down the singleton: shuts the pool down, clears the error and task JSON, then drops
     * the instance so the next getsInstance builds a fresh pool.
     */
    public static synchronized void destroyInstance() {
        hok.launcher.info(hok.launcher.cat.common, "ThreadPoolManager destroyInstance");
        if (sInstance != null) {
            sInstance.stopAllTasks();
            sInstance.reset();
            sInstance = null;
        }
    }

    /**
     * Lazily creates the single instance; synchronized on the class, as destroyInstance is, so
     * creation and teardown cannot interleave.
     */
    public static synchronized ThreadPoolManager getsInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
        return sInstance;
    }

    /**
     * getTaskList, getAssetsInfoList and getAssetsDCMPTask all read taskInfoObj, so clearing it
     * here keeps one run's JSON from feeding the next.
     */
    public void reset() {
        hok.launcher.info(hok.launcher.cat.common, "ThreadPoolManager reset");
        mErrorCode = 0;
        taskInfoObj = null;  // this must be reset
    }

    /**
     * Does nothing if the pool is already shut down; otherwise it uses the same two-second
     * graceful-then-forced shutdown as executeTask.
     */
    public void stopAllTasks() {
        hok.launcher.info(hok.launcher.cat.common, "ThreadPoolManager stopAllTasks");
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            shutDownExecutorService(mExecutorService);
        }
    }

    /**
     * Returns false if no task list could be built, if the pool is found shut down while
     * submitting, or if any task throws or is interrupted. Returns true only when every task
     * reported code 0. The pool is shut down in every path that reaches the collection loop.
     */
    public boolean executeTask(boolean reportProgress) {
        boolean isSucc = true;
        ArrayList<FileInfo> fileInfoList = getTaskList();
        if (fileInfoList == null || fileInfoList.isEmpty()) {
            hok.launcher.error(hok.launcher.cat.common, "executeTask: fail, fileInfo is null");
            return false;
        }
        int TaskNum = fileInfoList.size();

        // 使用CompletionService按任务完成的顺序收集结果
        ExecutorCompletionService<TaskResult> cs = new ExecutorCompletionService<>(mExecutorService);
        // Tasks already submitted keep running if this check returns false part way through the
        // list.
        for (int i = 0; i < fileInfoList.size(); i++) {
            if (mExecutorService.isShutdown()) {
                return false;
            }
            FileInfo fileInfo = fileInfoList.get(i);
            // The index i follows list order, which is assets first and then libs.
            cs.submit(new CustomCallable(fileInfo, i));
        }
        // Only the list's references are dropped; each submitted CustomCallable keeps its own
        // FileInfo.
        fileInfoList.clear(); // 清理列表对象

        int finish = 0;
        try {
            // Takes exactly one future per submitted task, so this loop blocks until all TaskNum
            // results have come back, in whatever order they finish.
            for (int i = 0; i < TaskNum; i++) {
                try {
                    Future<TaskResult> f = cs.take();
                    int code = f.get().code;
                    finish += 1;
                    if (reportProgress) {
                        updateProgress(finish, TaskNum);
                    }
                    // A failure does not stop the loop, so every remaining task is still awaited
                    // and counted toward progress.
                    if (code != 0) {
                        updateState(code);
                        hok.launcher.error(hok.launcher.cat.common, "executeTask: fail, code : " + code);
                        isSucc = false;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    // This early return still runs the finally block below, so the pool is shut
                    // down.
                    return false;
                }
            }
        } finally {
            // Shuts down the final pool field, so this instance cannot run tasks again.
            shutDownExecutorService(mExecutorService);
        }

        return isSucc;
    }

    // max is 100 , update the progress of percent to the bar
    private void updateProgress(int finish, int TaskNum) {
        // Integer percent truncated toward zero, e.g. finish 1 of TaskNum 3 gives 100 × 0.333 =
        // 33.3, posted as 33; 3 of 3 gives 100.
        EventBus.getInstance().post(new Event("EventUpdateProgress", Integer.valueOf((int) (100f * ((float) finish / TaskNum)))));
    }


    // 先正常关闭线程池，2秒内未结束则强制关闭
    private void shutDownExecutorService(ExecutorService mExecutorService) {
        hok.launcher.info(hok.launcher.cat.common, "ThreadPoolManager shutDownExecutorService");
        // Rejects new work but lets running tasks finish; shutdownNow below interrupts them if
        // they have not ended within two seconds.
        mExecutorService.shutdown();

        try {
            if (!mExecutorService.awaitTermination(2, TimeUnit.SECONDS)) {
                mExecutorService.shutdownNow();
            }
        } catch (InterruptedException ex) {
            mExecutorService.shutdownNow();
        }
    }

    public int getDecompressState() {
        return mErrorCode;
    }

    public void updateState(int newErrorCode) {
        // A zero code never clears an earlier error, and each nonzero code replaces the one
        // before, so mErrorCode holds the most recent failure.
        if (newErrorCode != 0) {// error code priority
            mErrorCode = newErrorCode; //update the newest error
            hok.launcher.error(hok.launcher.cat.common, "update dcm state code : " + mErrorCode);
        }
    }

    /**
     * Maps one JSON entry to a LocalFileInfo, or to null when the entry is to be skipped; used by
     * processJsonArray.
     */
    interface ParserFunction {
        LocalFileInfo apply(JSONObject obj);
    }

    /**
     * Use the task JSON to verify the CRC value of each Native lib and Assets resource file.
     * If any verification fails, delete all of these files.
     *
     * @param jsonObject task info
     * @return true verification fail, false verification pass
     */
    public boolean verifyAndDeleteModifiedAssets(JSONObject jsonObject) {
        // Sets the shared task JSON as a side effect, so a later getTaskList on this instance
        // works from the same JSON.
        taskInfoObj = jsonObject;
        ArrayList<LocalFileInfo> localFileInfos = getAssetsInfoList();
        for (LocalFileInfo localFileInfo : localFileInfos) {
            String filename = localFileInfo.fileName;
            String crc = localFileInfo.crcValue;
            // Files are checked in list order, libs before assets. Entries the parsers rejected
            // are not in the list and so are never checked.
            if (JNIBridge.checkFileIntegrity(filename, crc)) {
                // 没有问题跳过
            } else {
                // A single mismatch deletes every listed file, including those that already
                // passed.
                for (LocalFileInfo localFileInfo1 : localFileInfos) {
                    FileUtils.deleteFileByPath(localFileInfo1.fileName);
                }
                return true;
            }
        }

        // Also returns false when the list is empty, e.g. when the JSON has neither "libs" nor
        // "assets".
        return false;
    }

    private ArrayList<LocalFileInfo> getAssetsInfoList() {
        ArrayList<LocalFileInfo> result = new ArrayList<>();

        if (taskInfoObj == null) {
            hok.launcher.error(hok.launcher.cat.common, "getAssetsInfoList: taskInfoObj is null");
            return result;
        }

        // Libs come before assets here, the reverse of the order used by the extraction task list.
        result.addAll(processJsonArray("libs", this::parseLibObject));
        result.addAll(processJsonArray("assets", this::parseAssetsObject));

        return result;
    }

    // 私有方法: 处理JSON数组
    private ArrayList<LocalFileInfo> processJsonArray(String arrayKey, ParserFunction parser) {
        ArrayList<LocalFileInfo> list = new ArrayList<>();
        try {
            // A missing key yields an empty list. A JSONException on a later element keeps the
            // entries parsed before it and drops the rest.
            if (taskInfoObj.has(arrayKey)) {
                JSONArray jsonArray = taskInfoObj.getJSONArray(arrayKey);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    LocalFileInfo info = parser.apply(json);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            hok.launcher.error(hok.launcher.cat.common, "processJsonArray Parse json exception " + e.getMessage());
            HttpHelper.getInstance().post("pool_mgr", "processJsonArray exception " + e.getMessage());
        }
        return list;
    }

    // 私有方法: 解析Libs对象
    private LocalFileInfo parseLibObject(JSONObject json) {
        try {
            String fileName = json.optString("name", "");
            // Entries with no name are skipped. A missing crc becomes the empty string and a
            // missing type defaults to "lib".
            if (fileName.isEmpty()) return null;

            String crcValue = json.optString("crc", "");
            String type = json.optString("type", "lib");
            String outPutName;

            // Only the first two dot-separated parts are used, so "a.b.c" becomes "a.b"; a name
            // with no dot throws and is turned into null below.
            String[] fileNameSplit = fileName.split("\\.");
            // csb example: "resA_map.csb" takes 'A' (index 3) as a subfolder and drops the first
            // five characters, giving "<csb dir>/A/map.csb".
            if (type.equals("csb")) {
                char countryChar = fileNameSplit[0].charAt(3);
                fileNameSplit[0] = fileNameSplit[0].substring(5);
                fileName = fileNameSplit[0] + '.' + fileNameSplit[1];
                outPutName = String.format("%s/%c/%s", EnvironmentProvider.getInstance().getFilePathWithType(type), countryChar, fileName);
            } else {
                // Drops the last three characters of the base name, e.g. "libgame_v7.so" becomes
                // "<type dir>/libgame.so". A base name shorter than three characters throws.
                fileName = fileNameSplit[0].substring(0, fileNameSplit[0].length() - 3) + '.' + fileNameSplit[1];
                outPutName = String.format("%s/%s", EnvironmentProvider.getInstance().getFilePathWithType(type), fileName);
            }

            LocalFileInfo fileInfo = new LocalFileInfo();
            fileInfo.fileName = outPutName;
            fileInfo.crcValue = crcValue;

            return fileInfo;
        } catch (Exception e) {
            return null;
        }
    }

    // 私有方法: 解析Assets对象
    private LocalFileInfo parseAssetsObject(JSONObject json) {
        try {
            String filePath = json.optString("name", "");
            if (filePath.isEmpty()) return null;

            String crcValue = json.optString("crc", "");
            String type = json.optString("type", "lib");


            // Only the last path segment is kept, e.g. "data/x/file.bin" goes to "<type
            // dir>/file.bin", so assets with the same final name in different folders share one
            // output path.
            String[] filePaths = filePath.split("/");
            if (filePaths.length == 0) return null;
            String fileName = filePaths[filePaths.length - 1];

            String outPutName;
            outPutName = String.format("%s/%s", EnvironmentProvider.getInstance().getFilePathWithType(type), fileName);

            LocalFileInfo fileInfo = new LocalFileInfo();
            fileInfo.fileName = outPutName;
            fileInfo.crcValue = crcValue;

            return fileInfo;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean prepareAPKTaskList(ArrayList<FileInfo> fileInfoList) {
        // Libraries are looked up inside the APK under lib/<usable ABI>/, e.g.
        // "lib/arm64-v8a/libfoo.so".
        String perfix = "lib/" + ABI + "/";
        String apkPath = EnvironmentProvider.getInstance().getBaseAPKPath();

        ZipFile zipFile = null;
        try {
            // taskInfoObj must already be set; this method reads it without a null check.
            if (apkPath == null) {
                logAndPost("prepareAPKTaskList: zipPath is null");
                return false;
            }

            zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
            JSONArray libs = taskInfoObj.getJSONArray("libs");
            ZipEntry ze;
            StringBuilder sb = new StringBuilder();
            byte[] buffer0 = new byte[1024];

            int arraysize = libs.length();

            // 保存entry
            getAssetsDCMPTask(fileInfoList);

            // Asset tasks were added before this loop, so libs follow them in the list.
            for (int i = 0; i < arraysize; i++) {
                JSONObject object = libs.getJSONObject(i);
                String filename = object.getString("name");
                String crc = object.getString("crc");
                String type = object.optString("type", "lib");

                sb.setLength(0);
                sb.append(perfix).append(filename);

                ze = zipFile.getEntry(sb.toString());
                // One missing entry fails the whole list; the fileInfoList may then hold a partial
                // set, but getTaskList discards it.
                if (ze == null) {
                    logAndPost("prepareAPKTaskList zip getEntry get null, msg is: " + perfix + filename + " from : " + apkPath);
                    return false;
                }

                int realSize = object.getInt("size");
                // The buffer is sized from the JSON "size", not from the zip entry, so that value
                // bounds how many bytes are copied.
                ByteBuffer fileBuffer = JNIBridge.nativeCreateBuffer(realSize);
                if (fileBuffer == null) {
                    HttpHelper.getInstance().post("dcm_task", "nativeCreateBuffer get null");
                    hok.launcher.error(hok.launcher.cat.common, "Failed to create ByteBuffer using nativeCreateBuffer");
                    return false;
                }

                int bytesRead = 0;
                try (InputStream inputStream = zipFile.getInputStream(ze)) {
                    // Each read is capped at min(remaining, 1024), so the buffer never overflows;
                    // reading stops when it is full or the stream ends. For size 2500 the reads
                    // are 1024, 1024 and 452 bytes.
                    while (fileBuffer.hasRemaining() && (bytesRead = inputStream.read(buffer0, 0, Math.min(fileBuffer.remaining(), buffer0.length))) != -1) {
                        fileBuffer.put(buffer0, 0, bytesRead);
                    }
                } catch (IOException e) {
                    // An IOException is only printed; the buffer is still flipped and queued with
                    // the bytes read before the error.
                    e.printStackTrace();
                }

                ((Buffer) fileBuffer).flip();
                // 保存entry
                FileInfo fileInfo = getFileInfo(type, filename, realSize, fileBuffer, crc);
                if (fileInfo != null) {
                    fileInfoList.add(fileInfo);
                } else {
                    logAndPost("prepareAPKTaskList: Unable to create FileInfo object");
                    return false;
                }
            }
        } catch (IOException | JSONException e) {
            logAndPost("prepareAPKTaskList exception : " + e.getMessage());
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Builds the same output path as parseLibObject, e.g. csb "resA_map.csb" gives "<csb
     * dir>/A/map.csb" and "libgame_v7.so" gives "<lib dir>/libgame.so". Returns null on any naming
     * error, such as a dotless or too-short name.
     */
    private FileInfo getFileInfo(String type, String filename, int realSize, ByteBuffer fileBuffer, String crc) {
        String[] fileNameSplit;
        String outPutName;
        FileInfo fileinfo;
        String RealOutPutName;
        try {
            fileNameSplit = filename.split("\\.");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(EnvironmentProvider.getInstance().getFilePathWithType(type)).append("/");
            if (type.equals("csb")) {
                // 取文件名索引3处的字符作为子目录
                char countryChar = fileNameSplit[0].charAt(3);
                fileNameSplit[0] = fileNameSplit[0].substring(5);
                stringBuilder.append(countryChar);
                stringBuilder.append("/");
                // 去掉文件名的前5个字符
                outPutName = fileNameSplit[0] + '.' + fileNameSplit[1];
                stringBuilder.append(outPutName);
            } else {
                // 去掉文件名(不含扩展名)的末尾3个字符
                outPutName = fileNameSplit[0].substring(0, fileNameSplit[0].length() - 3) + '.' + fileNameSplit[1];
                stringBuilder.append(outPutName);
            }
            RealOutPutName = stringBuilder.toString();  // create the new string
            // 保存entry
            fileinfo = new FileInfo();
            fileinfo.Buffer = fileBuffer;
            fileinfo.outPutName = RealOutPutName;
            fileinfo.realSize = realSize;
            fileinfo.crcValue = crc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileinfo;
    }

    /**
     * Only writes an error log line; nothing is sent anywhere.
     */
    private void logAndPost(String logMsg) {
        hok.launcher.error(hok.launcher.cat.common, logMsg);
    }

    /**
     * Path used below API 23: reads each library from the installed native library directory
     * rather than from the APK.
     */
    private boolean prepareNormalTaskList(ArrayList<FileInfo> fileInfoList) {
        if (fileInfoList == null) {
            hok.launcher.error(hok.launcher.cat.common, "prepareNormalTaskList: Invalid fileInfoList");
            return false;
        }

        // 获取基础路径并验证其存在
        String filePath = EnvironmentProvider.getInstance().nativeLibraryDir();
        File filePathDir = new File(filePath);
        // Fails when the directory is missing or has no files at all; it does not check that each
        // listed library is present.
        if (!filePathDir.exists()) {
            logAndPost("prepareNormalTaskList nativeLibraryFile exists: " + filePath);
            return false;
        }

        File[] files = filePathDir.listFiles();
        if (files == null || files.length == 0) {
            logAndPost("lib folder is empty: " + filePath);
            return false;
        }

        try {
            // As in prepareAPKTaskList, taskInfoObj must already be set.
            JSONArray libs = taskInfoObj.getJSONArray("libs");
            int arraysize = libs.length();


            // 获取assets下的Entry列表
            getAssetsDCMPTask(fileInfoList);

            // 复用StringBuilder
            StringBuilder sb = new StringBuilder();
            EnvironmentProvider provider = EnvironmentProvider.getInstance();

            // The output paths here follow the same csb and three-character trimming rules as
            // getFileInfo. Only JSONException is caught, so a dotless or too-short name throws out
            // of this method.
            for (int i = 0; i < arraysize; i++) {
                JSONObject object = libs.getJSONObject(i);
                String fileName = object.getString("name");
                String crc = object.getString("crc");

                //拼接完整路径
                sb.setLength(0);
                sb.append(filePath).append('/').append(fileName);
                String fileToIntegrityCheck = sb.toString();

                int realSize = object.getInt("size");
                String type = object.optString("type", "lib");
                // Unlike the APK path, the buffer is not checked for null before it is queued.
                ByteBuffer Buffer = FileUtils.getFileByteBuffer(fileToIntegrityCheck);

                String[] fileNameSplit = fileName.split("\\.");
                String outPutName;

                sb.setLength(0);
                if (type.equals("csb")) {
                    char countryChar = fileNameSplit[0].charAt(3);
                    fileNameSplit[0] = fileNameSplit[0].substring(5);
                    String name = fileNameSplit[0] + '.' + fileNameSplit[1];

                    sb.append(provider.getFilePathWithType(type))
                            .append('/')
                            .append(countryChar)
                            .append('/')
                            .append(name);
                    outPutName = sb.toString();
                } else {
                    String name = fileNameSplit[0].substring(0, fileNameSplit[0].length() - 3) + '.' + fileNameSplit[1];
                    sb.append(provider.getFilePathWithType(type)).append('/').append(name);
                    outPutName = sb.toString();
                }

                // 保存entry
                FileInfo fileinfo = new FileInfo();
                fileinfo.Buffer = Buffer;
                fileinfo.outPutName = outPutName;
                fileinfo.realSize = realSize;
                fileinfo.crcValue = crc;

                fileInfoList.add(fileinfo);

            }
        } catch (JSONException e) {
            logAndPost("prepareNormalTaskList: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 获取解压任务列表，准备失败时返回null
     *
     * @return 解压任务列表
     */
    public ArrayList<FileInfo> getTaskList() {
        ArrayList<FileInfo> fileInfoList = new ArrayList<>();

        // API 23 (M) and above read libraries straight from the APK; older versions read them from
        // the native library directory.
        boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                prepareAPKTaskList(fileInfoList) :
                prepareNormalTaskList(fileInfoList);

        // Any preparation failure gives null, even when some entries were already added.
        if (!result) {
            return null;
        }

        return fileInfoList;
    }

    /**
     * 根据配置中的assets列表生成解压任务
     */
    public void getAssetsDCMPTask(ArrayList<FileInfo> fileInfoArrayList) {
        // Appends one FileInfo per entry in the "assets" array, reading each file's bytes by its
        // full asset name.
        if (fileInfoArrayList == null) {
            hok.launcher.error(hok.launcher.cat.common, "getAssetsDCMPTask: Invalid fileInfoArrayList");
            return;
        }

        try {
            // A missing "assets" key adds nothing and is not an error.
            if (taskInfoObj.has("assets")) {
                JSONArray assetArray = taskInfoObj.getJSONArray("assets");
                StringBuilder sb = new StringBuilder();

                EnvironmentProvider instance = EnvironmentProvider.getInstance();
                for (int i = 0; i < assetArray.length(); i++) {
                    JSONObject json = assetArray.getJSONObject(i);
                    String filePath = json.getString("name");
                    String crc = json.getString("crc");
                    int realSize = json.getInt("size");
                    String type = json.optString("type", "lib");

                    ByteBuffer fileBuffer = instance.getAssetsByteBufferWithName(filePath);
                    String[] pathSegments = filePath.split("/");
                    // The output keeps only the last path segment, as in parseAssetsObject.
                    String fileName = pathSegments[pathSegments.length - 1];

                    sb.setLength(0);
                    sb.append(instance.getFilePathWithType(type))
                            .append('/')
                            .append(fileName);
                    String outPutName = sb.toString();

                    FileInfo fileInfo = new FileInfo();
                    fileInfo.Buffer = fileBuffer;
                    fileInfo.outPutName = outPutName;
                    fileInfo.realSize = realSize;
                    fileInfo.crcValue = crc;
                    fileInfoArrayList.add(fileInfo);
                }
            }
        } catch (JSONException e) {
            // On a JSON error, entries added before it stay in the list and the caller still
            // proceeds.
            hok.launcher.error(hok.launcher.cat.common, "getAssetsDCMPTask: exception: " + e.getMessage());
            HttpHelper.getInstance().post("pool_mgr", "getAssetsDCMPTask: exception: " + e.getMessage());
        }
    }

    private ThreadPoolManager() {
        taskInfoObj = null;
        mErrorCode = 0;
        // A cached pool makes a thread for each task that finds no idle one, so all files can be
        // processed at once.
        mExecutorService = Executors.newCachedThreadPool();
        // The ABI is fixed when the instance is built and is used for the APK library prefix.
        ABI = SystemUtils.getUseableCPUABI();
    }

    /**
     * Expected to hold "libs" and "assets" arrays of objects with name, crc, size and an optional
     * type that defaults to "lib".
     */
    JSONObject taskInfoObj = null;//保存读取的解压缩配置
    /**
     * 0 means no error; updateState stores the most recent nonzero result code.
     */
    private int mErrorCode;
    private final ExecutorService mExecutorService;
    private final String ABI;

    private static ThreadPoolManager sInstance;

}
