/*
 * Buffers touch-data lines in memory, appends them to a per-session log file, and on finish zips
 * that file, uploads it through the native wrapper and reports the outcome. All state sits in
 * static fields. The public entry points post their work to TaskRunner, except finishUpload, which
 * runs on the caller's thread. initUpload has to run first so that outputStream and filePath
 * exist; until then, writes are skipped. Failed uploads are kept in CacheStore as a list of paths,
 * each ending in a comma. Each finish resends the oldest entry at once and schedules the latest
 * entry for a delayed resend.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.report.ReportFactory;
import com.melvatia.sdk.base.report.ReportItem;
import com.melvatia.sdk.base.utils.DeviceUtils;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import com.melvatia.sdk.base.utils.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class CachedTouchFileUploader {
    private static String pvpId = "";
    private static long devKey = 0;
    private static String filePath = "";
    /**
     * Pending lines, each ending in a newline. They go to outputStream when the length passes
     * maxBufferLength, and on resume or finish.
     */
    private static final StringBuilder touchBuffer = new StringBuilder();
    /**
     * Counted in characters, not bytes. initUpload replaces these defaults with NetworkConfig
     * values scaled from KB or seconds, so a 4 KB setting gives 4096.
     */
    private static int maxBufferLength = 4096;
    private static int maxFileSize = 200 * 1024 * 1024;
    private static int maxTimeoutMillis = 3 * 60 * 1000;
    /**
     * CacheStore key for the failed-upload list, stored like "a.zip,b.zip," in the order entries
     * were added, so the first entry is the oldest.
     */
    private static final String UPLOAD_FAILED_FILES = "CachedTouchFileUpload-FailedFiles";
    private static String uploadIp = "";
    /**
     * Volatile because initUpload writes it on the caller's thread as well as inside the posted
     * task.
     */
    private static volatile int uploadPort = 0;

    /**
     * Open log of the current session. It is null before initUpload, after a failed init and after
     * releaseStream, and writeBytes then skips the write.
     */
    private static FileOutputStream outputStream = null;
    /**
     * Only read when building the report.
     */
    private static long originTime = 0;

    public static long getDevKey() {
        return devKey;
    }

    public static String getPvpId() {
        return pvpId;
    }

    public static FileOutputStream getOutputStream() {
        return outputStream;
    }

    public static StringBuilder getTouchBuffer() {
        return touchBuffer;
    }

    public static String getFilePath() {
        return filePath;
    }

    public static int getFailedCount() {
        return countFailedFiles();
    }

    public static int getMaxBufferLength() {
        return maxBufferLength;
    }

    /**
     * Appends "path," unless that exact text is already in the list, so repeated failures of one
     * file are stored once.
     */
    private static void addFailedFile(String filePath) {
        String failedFiles = CacheStore.getString(AppContext.getContext(), UPLOAD_FAILED_FILES, "");
        if (failedFiles.contains(filePath + ",")) {
            return;
        }
        failedFiles += filePath + ",";
        CacheStore.putString(AppContext.getContext(), UPLOAD_FAILED_FILES, failedFiles);
    }

    private static void removeFailedFile(String filePath) {
        String failedFiles = CacheStore.getString(AppContext.getContext(), UPLOAD_FAILED_FILES, "");
        // Removes every occurrence of "path,". The list is written back even when nothing matched.
        failedFiles = failedFiles.replace(filePath + ",", "");
        CacheStore.putString(AppContext.getContext(), UPLOAD_FAILED_FILES, failedFiles);
    }

    /**
     * Returns the text before the first comma, which is the oldest remaining entry, so
     * "a.zip,b.zip," gives "a.zip". A list without any comma is returned whole.
     */
    private static String findOldestFailedFile() {
        String failedFiles = CacheStore.getString(AppContext.getContext(), UPLOAD_FAILED_FILES, "");
        if (TextUtils.isEmpty(failedFiles)) {
            return "";
        }
        int firstComma = failedFiles.indexOf(',');
        if (firstComma >= 0) {
            return failedFiles.substring(0, firstComma);
        } else {
            return failedFiles;
        }
    }

    private static String findLatestFailedFile() {
        String failedFiles = CacheStore.getString(AppContext.getContext(), UPLOAD_FAILED_FILES, "");
        if (TextUtils.isEmpty(failedFiles)) {
            return "";
        }
        // String.split drops the trailing empty piece, so "a.zip,b.zip," gives {"a.zip","b.zip"}.
        // The loop walks back past any other empty pieces and returns "b.zip".
        String[] list = failedFiles.split(",");
        for (int i = list.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(list[i])) {
                return list[i];
            }
        }

        return "";
    }

    /**
     * Counts commas, which equals the entry count because each entry is stored with exactly one
     * trailing comma, so "a.zip,b.zip," gives 2.
     */
    private static int countFailedFiles() {
        String failedFiles = CacheStore.getString(AppContext.getContext(), UPLOAD_FAILED_FILES, "");
        if (TextUtils.isEmpty(failedFiles)) {
            return 0;
        }
        int pos = 0, count = 0;
        while ((pos = failedFiles.indexOf(',', pos)) >= 0) {
            ++pos;
            ++count;
        }
        return count;
    }

    /**
     * True only when a file with the same name exists in the external-storage upload directory. It
     * is false for an empty path or without storage permission.
     */
    private static boolean existsInUploadDir(String filePath) {
        String uploadFilePath = getUploadPath(filePath);
        if (TextUtils.isEmpty(uploadFilePath)) {
            return false;
        }
        File f = new File(uploadFilePath);
        return f.exists();
    }

    /**
     * Copies rather than moves the zip, and only when the upload switch is 1 or 3. The source
     * stays where it is so that uploadFile can still read it.
     */
    private static void moveToUploadDir(String filePath) {
        // delete expired temp file
        File rawInputFile = new File(filePath);
        // Prunes the directory of the raw file through deleteOlderThan with limit 7, using the
        // current time.
        FileUtils2.deleteOlderThan(rawInputFile.getParent(), System.currentTimeMillis(), 7);

        String zipFilePath = getUploadPath(filePath);
        // An empty result means no storage permission, so nothing is pruned or copied on the
        // external side.
        if (TextUtils.isEmpty(zipFilePath)) {
            return;
        }

        // delete expired zip file
        File rawZipFile = new File(zipFilePath);
        // The same pruning is applied to the destination directory before the new copy lands
        // there.
        FileUtils2.deleteOlderThan(rawZipFile.getParent(), System.currentTimeMillis(), 7);

        // keep in cache, by copy rather than move
        switch (NetworkConfig.getUploadSwitch()) {
            case 1:
            case 3:
                FileUtils2.copyFile(rawInputFile, rawZipFile);
                break;
        }
    }

    /**
     * Maps a path to the same file name under the external-storage upload directory
     * (prefExtStoragePath true). It returns "" for an empty path or without storage permission.
     */
    private static String getUploadPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        if (!PermissionUtils.hasStoragePermission(AppContext.getContext())) {
            return "";
        }
        return getUploadDirPath(AppContext.getContext(), true) + FileUtils2.getFileName(filePath);
    }

    /**
     * Carries the outcome of one zip or upload attempt to reportUploadResult and flushAndFinish.
     * errCode is 0 on success. The codes -80001 to -80007 and 80008 are set by this class, and any
     * other value is the native return.
     */
    public static class UploadResult {
        public int errCode;
        public boolean resend;
        public String filePath;
        public String pvpId;
        public String md5 = "";
        /**
         * Stays -1 when no native upload was timed.
         */
        public int useTimeMillis = -1;

        public UploadResult(int errCode, boolean resend, String filePath, String pvpId) {
            this.errCode = errCode;
            this.resend = resend;
            this.filePath = filePath;
            this.pvpId = pvpId;
        }
        public UploadResult(int errCode, boolean resend, String filePath, String pvpId, String md5, int useTimeMillis) {
            this.errCode = errCode;
            this.resend = resend;
            this.filePath = filePath;
            this.pvpId = pvpId;
            this.md5 = md5;
            this.useTimeMillis = useTimeMillis;
        }
    }

    /**
     * The port is set at once on the caller's thread and again on TaskRunner. Everything else runs
     * later on TaskRunner, in post order with the other posted tasks.
     */
    public static void initUpload(final String pvpId, final String ip, final int port, final long originTime) {
        uploadPort = port;
        TaskRunner.post(new Runnable() {
            public void run() {
                try {
                    // Closes the log of the previous session, so that each initUpload starts a
                    // fresh file and stream.
                    if (getOutputStream() != null) {
                        getOutputStream().close();
                        setOutputStream(null);
                    }

                    setUploadPort(port);
                    setPvpId(pvpId);
                    // devKey and pvpId must be set before the file name is built and before
                    // createLogFile writes its header, both of which read them.
                    setDevKey(DeviceUtils.readDevKey(AppContext.getContext(), true));
                    setUploadIp(ip);
                    setMaxBufferLength(NetworkConfig.getBufferSizeKb() * 1024);
                    setMaxFileSize(NetworkConfig.getMaxFileSizeKb() * 1024);
                    setMaxTimeoutMillis(NetworkConfig.getTimeoutSec() * 1000);
                    setOriginTime(originTime);

                    // Raw logs live in the app's internal files directory (false). Zip copies go
                    // to external storage.
                    String filePathDir = getUploadDir(AppContext.getContext(), false);
                    String timestamp = formatTimestamp(System.currentTimeMillis());
                    // Produces "<time>.-.<devKey>.-.<openId>.-.<pvpId>". uploadFile splits zip
                    // names on ".-." and reads pieces 2 and 3 as openId and pvpId, so this field
                    // order must stay.
                    String fileName = formatTouchFileName(timestamp, getDevKey(), AppInfo.openId, getPvpId());
                    setFilePath(filePathDir + FileUtils2.withLogSuffix(fileName));
                    setOutputStream(openLogFile(getFilePath(), timestamp));

                    Logger.info("CachedTouchFileUpload init with ip:" + ip + ", port:" + port + ", filePath:" + getFilePath());
                } catch (Exception e) {
                    Logger.info("CachedTouchFileUpload init failed:" + e);
                }
            }
        });
    }

    public static void appendTouchData(final String touchData) {
        // Validation runs on the caller's thread. The buffer itself is only changed inside the
        // posted task.
        if (TextUtils.isEmpty(touchData)) {
            Logger.info("CachedTouchFileUpload append failed for touchData empty");
            return;
        }
        if (NetworkConfig.getUploadSwitch() == 0) {
            Logger.info("CachedTouchFileUpload append failed for port 0");
            return;
        }
        TaskRunner.post(new Runnable() {
            public void run() {
                getTouchBuffer().append(touchData).append("\n");
                Logger.info("CachedTouchFileUpload append dataLen:" + touchData.length() + ", totalLen:" + getTouchBuffer().length() + "/" + getMaxBufferLength());
                // Flushes once the length exceeds the limit. With a limit of 4096, a buffer
                // reaching 4100 characters is written whole and cleared, so one write can exceed
                // the limit.
                if (getTouchBuffer().length() > getMaxBufferLength()) {
                    // With no open stream writeBytes returns without writing, yet the buffer is
                    // still cleared below, so those lines are dropped.
                    writeToStream(getOutputStream(), getTouchBuffer().toString());
                    getTouchBuffer().setLength(0);
                }
            }
        });
    }

    public static void finishUploadAsync(final boolean pause) {
        if (NetworkConfig.getUploadSwitch() == 0) {
            Logger.info("CachedTouchFileUpload upload failed for port 0");
            return;
        }
        TaskRunner.post(new Runnable() {
            public void run() {
                finishUpload(pause);
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, including the zip and up to two native upload
     * attempts.
     */
    public static void finishUpload(boolean pause) {
        flushAndFinish(pause);
    }

    /**
     * Does nothing when no stream is open. With finishFirst, a non-pause finish (END marker, zip
     * and upload) runs before the stream is closed.
     */
    public static void releaseStream(final boolean finishFirst) {
        if (NetworkConfig.getUploadSwitch() == 0) {
            Logger.info("CachedTouchFileUpload release failed for port 0");
            return;
        }
        TaskRunner.post(new Runnable() {
            public void run() {
                try {
                    if (getOutputStream() != null) {
                        if (finishFirst) {
                            finishUpload(false);
                        }
                        getOutputStream().close();
                        setOutputStream(null);
                        // Zeroes the port, so any upload before the next initUpload is sent with
                        // port 0.
                        setUploadPort(0);
                        Logger.info("CachedTouchFileUpload release");
                    }
                } catch (Exception e) {
                    Logger.info("CachedTouchFileUpload release failed:" + e);
                }
            }
        });
    }

    public static void resumeUpload() {
        if (NetworkConfig.getUploadSwitch() == 0) {
            Logger.info("CachedTouchFileUpload resume failed for port 0");
            return;
        }
        TaskRunner.post(new Runnable() {
            public void run() {
                if (getOutputStream() != null) {
                    // Buffered lines are flushed first so that they land before the RESUME marker
                    // in the file.
                    writeToStream(getOutputStream(), getTouchBuffer().toString());
                    getTouchBuffer().setLength(0);
                    writeMarker(getOutputStream(), "RESUME");
                    Logger.info("CachedTouchFileUpload resume");
                }
            }
        });
    }

    /**
     * Order matters: buffered lines, then the sliced log text, then the END or PAUSE marker are
     * all written before the file is zipped. The stream stays open, so each finish zips everything
     * written in the session so far.
     */
    private static void flushAndFinish(final boolean pause) {
        if (outputStream != null) {
            StringBuilder buffer = getTouchBuffer();
            writeToStream(outputStream, buffer.toString());
            buffer.setLength(0);

            // Chooses the slice start. A pause uses now minus 5 minutes, otherwise
            // AppInfo.sliceMillis is used. If that gives 0, the start falls back to now minus 30
            // minutes, so a 12:00 finish with sliceMillis 0 slices from 11:30.
            long mills = 0;
            if (pause) {
                mills = System.currentTimeMillis() - 5 * 60 * 1000;
            } else {
                mills = AppInfo.sliceMillis;
            }

            if (mills == 0) {
                mills = System.currentTimeMillis() - 30 * 60 * 1000;
                Logger.info("CachedTouchFileUpload mills is 0, then set to half hour ago");
            }

            String sliceTouch = TouchLogSlicer.slice(AppContext.getContext(), mills);
            writeToStream(outputStream, sliceTouch);

            String endMarker = "END";
            if (pause) {
                endMarker = "PAUSE";
            }
            writeMarker(outputStream, endMarker);

            UploadResult result = zipAndReport(pause, getFilePath());
            // Any nonzero code, negative ones included, schedules a resend after 60000 ms. That
            // task takes whatever path is newest in the failed list at that moment. If the list is
            // empty, the resend returns with an empty path and reportUploadResult skips it.
            if (result.errCode != 0) {
                TaskRunner.postDelayed(new Runnable() {
                    public void run() {
                        String filePath = CachedTouchFileUploader.getLatestFailedFile();
                        Logger.warn("CachedTouchFileUpload resend [AfterOneMinute] failedCount:" + getFailedCount() + ",  latest file:" + filePath);
                        CachedTouchFileUploader.scheduleResend(pause, filePath);
                    }
                }, 1 * 60000);
            }

            // dry up old files
            String filePath = CachedTouchFileUploader.findOldestFailedFile();
            if (!TextUtils.isEmpty(filePath) && !filePath.equals(result.filePath)) {
                Logger.warn("CachedTouchFileUpload resend [Immediately], failedCount:" + CachedTouchFileUploader.countFailedFiles() + ",  oldest file:" + filePath);
                resendZippedFile(pause, filePath);
            }
        }
    }

    /**
     * Writes a line like "============PAUSE : <yyyyMMddTHHmmss>============" followed by a
     * newline.
     */
    public static void writeMarker(FileOutputStream out, String header) {
        writeTimedMarker(out, header);
    }

    public static String formatTouchFileName(String time, long devKey, String openId, String pvpId) {
        return joinTouchFileName(time, devKey, openId, pvpId);
    }

    private static void reportUploadResult(UploadResult result) {
        // Results without a path are neither reported nor tracked, which covers -80001 and -80006.
        if (TextUtils.isEmpty(result.filePath)) {
            return;
        }

        // Bit 1 means a copy exists in the external upload directory, and bit 2 means errCode was
        // 0. A successful upload that was also copied reports 3.
        int uploadStatus = 0;
        boolean inCache = existsInUploadDir(result.filePath);
        if (inCache) {
            uploadStatus |= 1;
        }
        // Success and -80007 take the path off the failed list. Positive codes, such as native
        // errors or 80008, add it. Other negative codes leave the list unchanged.
        if (result.errCode == 0) {
            uploadStatus |= 2;
            removeFailedFile(result.filePath);
        } else if (result.errCode == -80007) {
            // file not found, don't keep in cache
            removeFailedFile(result.filePath);
        } else if (result.errCode > 0) {
            addFailedFile(result.filePath);
        }
        // The report mixes the current session fields (originTime, uploadIp, uploadPort) with the
        // per-result pvpId. For a resend, these can come from different sessions.
        ReportBuilder reporter = ReportFactory.create(ReportItem.CACHED_TOUCH_UPLOAD);
        String deviceId = DeviceUtils.getDeviceId(AppContext.getContext(), NetworkConfig.getDevKeyType());
        reporter.add("devid", deviceId)
                .add("devkey", String.valueOf(DeviceUtils.getDevKey(deviceId)))
                .add("ex_client_ip", String.valueOf(NetworkConfig.getClientIp()))
                .add("net", String.valueOf(NetworkUtils2.getNetworkType(AppContext.getContext())))
                .add("mnaver", SdkConstants.getVersionName())
                .add("gamever", String.valueOf(DeviceUtils.getAppVersion(AppContext.getContext())))
                .add("openid", String.valueOf(AppInfo.openId))
                .add("pvpid", String.valueOf(result.pvpId))
                .add("origtime", String.valueOf(originTime))
                .add("upload_svr", uploadIp + ":" + uploadPort)
                .add("upload_status", String.valueOf(uploadStatus))
                .add("upload_errcode", String.valueOf(result.errCode))
                .add("upload_resend", result.resend ? "1" : "0")
                .add("upload_file", String.valueOf(result.filePath))
                .add("upload_use_time", String.valueOf(result.useTimeMillis))
                .add("upload_file_md5", String.valueOf(result.md5))
                .add("upload_file_size", String.valueOf(FileUtils2.getFileSize(result.filePath)))
                .add("upload_switch", String.valueOf(NetworkConfig.getUploadSwitch()))
                .add("upload_failed_count", String.valueOf(countFailedFiles()))
                .add("hardware_os", DeviceUtils.getHardwareOs())
                .send();
    }

    /**
     * Appends ".-.<time>.-.<END|PAUSE>.zip" to the full raw path, so the zip sits beside the raw
     * log and keeps the raw name's ".-." pieces at its start.
     */
    private static String buildZipName(String rawFilePath, boolean pause) {
        String curTime = formatDateTime(System.currentTimeMillis());
        String label = "END";
        if (pause) {
            label = "PAUSE";
        }
        String zipFileName = rawFilePath + ".-." + curTime + ".-." + label + ".zip";
        return zipFileName;
    }

    private static UploadResult zipAndReport(boolean pause, String rawFilePath) {
        UploadResult result = zipAndUpload(pause, rawFilePath);
        reportUploadResult(result);
        return result;
    }

    /**
     * Returns -80001 for an empty path (with an empty result path), -80002 when the raw file is
     * missing, and -80003 when zipping fails. Otherwise it copies the zip to the upload directory
     * and makes a first-time upload (resend false).
     */
    private static UploadResult zipAndUpload(boolean pause, String rawFilePath) {
        if (TextUtils.isEmpty(rawFilePath)) {
            Logger.info("CachedTouchFileUpload zipAndUpload file failed for path is empty");
            return new UploadResult(-80001, false, "", pvpId);
        }
        String zipFileName = buildZipName(rawFilePath, pause);
        if (!FileUtils2.fileExists(rawFilePath)) {
            Logger.info("CachedTouchFileUpload zipAndUpload file failed for rawInput not exist:" + rawFilePath);
            return new UploadResult(-80002, false, zipFileName, pvpId);
        }
        if (!FileUtils2.zipFile(rawFilePath, zipFileName)) {
            Logger.info("CachedTouchFileUpload zipAndUpload file:" + zipFileName + " failed for zip error");
            return new UploadResult(-80003, false, zipFileName, pvpId);
        }
        moveToUploadDir(zipFileName);
        return uploadFile(pause, zipFileName, false);
    }

    public static void scheduleResend(boolean pause, String zipFileName) {
        resendZippedFile(pause, zipFileName);
    }

    /**
     * resend true makes uploadFile take openId and pvpId from the zip's file name instead of from
     * the current session.
     */
    private static void resendZippedFile(boolean pause, String zipFileName) {
        UploadResult result = uploadFile(pause, zipFileName, true);
        reportUploadResult(result);
    }

    private static String formatDateTime(long millis) {
        // The space is replaced with "T", so names and markers contain no spaces.
        String timestamp = FileUtils2.formatDate(millis, "yyyyMMdd HHmmss");
        return timestamp.replace(" ", "T");
    }

    private static void writeTimedMarker(FileOutputStream output, String header) {
        String marker = "============" + header + " : " + formatDateTime(System.currentTimeMillis()) + "============\n";
        writeBytes(output, marker);
    }

    private static String joinTouchFileName(String time, long devKey, String openId, String pvpId) {
        return time + ".-." + devKey + ".-." + openId + ".-." + pvpId;
    }

    public static String getUploadDir(Context ctx, boolean prefExtStoragePath) {
        return getUploadDirPath(ctx, prefExtStoragePath);
    }

    /**
     * True selects the external storage root, false the app files directory. Either way
     * UPLOAD_DIR_NAME is appended with a trailing slash, so callers can concatenate a file name
     * directly.
     */
    private static String getUploadDirPath(Context ctx, boolean prefExtStoragePath) {
        File file = null;
        if (prefExtStoragePath) {
            file = Environment.getExternalStorageDirectory();
        } else {
            file = ctx.getFilesDir();
        }
        String filePath = file.getAbsolutePath() + "/" + SdkConstants.UPLOAD_DIR_NAME;
        if (!filePath.endsWith("/")) {
            filePath += "/";
        }
        return filePath;
    }

    private static UploadResult uploadFile(boolean pause, String zipFileName, boolean resend) {
        String openId = AppInfo.openId;
        long devKey = getDevKey();
        String pvpId = CachedTouchFileUploader.pvpId;
        if (resend) {
            String fileName = FileUtils2.getFileName(zipFileName);
            if (!TextUtils.isEmpty(fileName)) {
                // split takes a regex, so the dots are escaped. An unescaped "." would match any
                // character.
                String[] split = fileName.split("\\.-\\.");
                // Fewer than four pieces keeps the current session's openId and pvpId.
                if (split.length > 3) {
                    openId = split[2];
                    pvpId = split[3];
                }
            }
        }

        // Only switch values 2 and 3 upload. Any other value returns -80005 without checking or
        // reading the file.
        switch (NetworkConfig.getUploadSwitch()) {
            case 2:
            case 3:
                break;
            default:
                return new UploadResult(-80005, resend, zipFileName, pvpId);
        }

        if (TextUtils.isEmpty(zipFileName)) {
            Logger.info("CachedTouchFileUpload uploadFile isResend:" + resend + ", file failed for path is empty");
            return new UploadResult(-80006, resend, "", pvpId);
        }
        if (!FileUtils2.fileExists(zipFileName)) {
            Logger.info("CachedTouchFileUpload zipAndUpload file failed for zip file not exist:" + zipFileName);
            // -80007 makes reportUploadResult drop this path from the failed list.
            return new UploadResult(-80007, resend, zipFileName, pvpId);
        }

        long startMills = System.currentTimeMillis();
        // The MD5 is computed once and reused for every attempt.
        String md5 = MiscUtils.md5OfFile(zipFileName);
        // Gives at most two native attempts. With ret -1, the first check turns 2 into 1 and
        // attempts, the second turns 1 into 0 and attempts, and the third fails. A return of 0
        // stops the loop early.
        int retryCount = 2;
        int ret = -1;

        while (retryCount-- > 0 && ret != 0) {
            // Checked before each attempt. 80008 is positive, so reportUploadResult adds the file
            // to the failed list.
            if (pause && !DeviceInfo.resumable) {
                Logger.info("CachedTouchFileUpload uploadFile isResend:" + resend + ", file:" + zipFileName + " failed for pause resume 2");
                return new UploadResult(80008, resend, zipFileName, pvpId, md5, -1);
            }
            // devKey is narrowed to int, and AppInfo.appId goes through Integer.parseInt, which
            // throws NumberFormatException on non-numeric text.
            ret = MnaJniWrapper.uploadFullFile(uploadIp, uploadPort, zipFileName, pause, Integer.parseInt(AppInfo.appId), (int) devKey, md5, pvpId, openId, maxFileSize, maxTimeoutMillis);
            Logger.info("CachedTouchFileUpload uploadFile[" + retryCount + "] pvpid:" + pvpId + "/" + CachedTouchFileUploader.pvpId + ", isResend:" + resend + ", maxFileSize:" + maxFileSize + ", maxTimeoutMills :" + maxTimeoutMillis + ", file:" + zipFileName + ", md5:" + md5 + ", errCode:" + ret);
        }

        // The elapsed time covers the MD5 and all attempts.
        return new UploadResult(ret, resend, zipFileName, pvpId, md5, (int) (System.currentTimeMillis() - startMills));
    }

    /**
     * Creates any missing parent directories and opens the file in append mode, so reopening an
     * existing path keeps earlier content. It then writes a START line followed by OPENID, DEVKEY
     * and PVPID lines.
     */
    private static FileOutputStream createLogFile(String filePath, String timestamp) throws FileNotFoundException {
        File file = new File(filePath);
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        FileOutputStream output = new FileOutputStream(file, true);
        writeBytes(output, "============START : " + timestamp + "============\n" + "OPENID : " + AppInfo.openId + "\n" + "DEVKEY : " + CachedTouchFileUploader.devKey + "\n" + "PVPID : " + CachedTouchFileUploader.pvpId + "\n");
        return output;
    }

    /**
     * Encodes the text as UTF-8 and loops on channel.write until every byte is written. A write of
     * 0 or less stops the loop with the rest unwritten. Exceptions are logged and never thrown,
     * and the logged length counts characters, not bytes.
     */
    private static void writeBytes(FileOutputStream output, String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return;
            }
            if (output == null) {
                Logger.info("CachedTouchFileUpload writeFile failed, channel is null");
                return;
            }
            FileChannel channel = output.getChannel();
            ByteBuffer buffer = ByteBuffer.wrap(str.getBytes("UTF-8"));
            while (buffer.hasRemaining()) {
                int len = channel.write(buffer);
                if (len <= 0) {
                    Logger.info("CachedTouchFileUpload writeFile channel interrupt");
                    break;
                }
            }

            Logger.info("CachedTouchFileUpload writeFile len:" + str.length());
        } catch (Exception e) {
            Logger.info("CachedTouchFileUpload writeFile failed:" + e);
        }
    }

    public static void writeToStream(FileOutputStream output, String str) {
        writeBytes(output, str);
    }

    public static String formatTimestamp(long millis) {
        return formatDateTime(millis);
    }

    /**
     * Each setter stores the value and returns it.
     */
    public static long setDevKey(long param_devKey) {
        devKey = param_devKey;
        return devKey;
    }

    public static String setPvpId(String param_pvpId) {
        pvpId = param_pvpId;
        return pvpId;
    }

    public static FileOutputStream setOutputStream(FileOutputStream param_outputStream) {
        outputStream = param_outputStream;
        return outputStream;
    }

    public static long setOriginTime(long param_originTime) {
        originTime = param_originTime;
        return originTime;
    }

    public static FileOutputStream openLogFile(String filePath, String timestamp) throws FileNotFoundException {
        return createLogFile(filePath, timestamp);
    }

    public static String setUploadIp(String param_uploadIp) {
        uploadIp = param_uploadIp;
        return uploadIp;
    }

    public static int setUploadPort(int port) {
        uploadPort = port;
        return uploadPort;
    }

    public static int setMaxBufferLength(int param_maxBufferLength) {
        maxBufferLength = param_maxBufferLength;
        return maxBufferLength;
    }

    public static int setMaxFileSize(int param_maxFileSize) {
        maxFileSize = param_maxFileSize;
        return maxFileSize;
    }

    public static int setMaxTimeoutMillis(int param_maxTimeoutMillis) {
        maxTimeoutMillis = param_maxTimeoutMillis;
        return maxTimeoutMillis;
    }

    public static String setFilePath(String param_filePath) {
        filePath = param_filePath;
        return filePath;
    }

    /**
     * Public so that the delayed resend task in flushAndFinish can read the newest failed path.
     */
    public static String getLatestFailedFile() {
        return findLatestFailedFile();
    }
}
