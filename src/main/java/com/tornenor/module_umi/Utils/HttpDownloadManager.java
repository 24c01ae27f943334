/*
 * Downloads a URL to a local path on a fixed pool of three worker threads, sends a conditional
 * request when stored ETag/Last-Modified data and the file are present, and reports progress and
 * outcome on the main thread. downloadFile keys each task by URL plus path, flags any earlier task
 * with that key for cancellation, registers the new one in the shared concurrent map and submits
 * it. The task's run method handles 304, 200 and 206 replies, streams the body into a per-thread
 * temp file, renames it over the target and then records the reply's validators through
 * CDNCacheManager. Tasks remove themselves from the map when they finish, and
 * cleanupCompletedTasks prunes any finished entries still left.
 */
package com.tornenor.module_umi.Utils;

import android.os.Handler;
import android.os.Looper;

import updatelog.AppLoggers;
import updatelog.launcher_logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于 HttpURLConnection 的独立下载器
 * <p>
 * 主要特性：
 * 1. 线程池下载：创建独立的线程池进行下载任务，避免阻塞主线程
 * 2. HttpURLConnection：轻量级HTTP客户端，无第三方依赖
 * 3. ETag/Last-Modified：使用HTTP标准机制进行条件请求
 * 4. WeakReference：弱引用回调接口，防止内存泄漏
 */
public class HttpDownloadManager {
    private static final String TAG = "HttpDownloadManager";

    // 下载状态定义
    public static final int STATUS_PENDING = 0;      // 准备下载
    public static final int STATUS_DOWNLOADING = 1;  // 下载中
    /**
     * Code 2 is never used; a task's currentStatus only ever takes the PENDING, DOWNLOADING,
     * COMPLETED, FAILED or CANCELLED values.
     */
    public static final int STATUS_COMPLETED = 3;    // 下载完成
    public static final int STATUS_FAILED = 4;       // 下载失败
    public static final int STATUS_CANCELLED = 5;    // 取消下载

    // HTTP相关常量
    private static final int CONNECT_TIMEOUT = 15000;  // 连接超时时间（毫秒）
    /**
     * Both timeouts go to HttpURLConnection; the read timeout bounds each blocking read, not the
     * whole download, so a slow but steady body can take far longer than 30 s.
     */
    private static final int READ_TIMEOUT = 30000;     // 读取超时时间（毫秒）
    /**
     * One read fills at most this many bytes, and the cancel flag and the progress throttle are
     * checked once per read, so they react at this granularity.
     */
    private static final int BUFFER_SIZE = 8192;       // 缓冲区大小

    // HTTP 状态码常量
    private static final int HTTP_OK = 200;            // 正常响应
    private static final int HTTP_NOT_MODIFIED = 304;  // 未修改，使用本地缓存
    /**
     * Treated exactly like 200; no Range header is ever sent here, so the whole body is always
     * written from byte zero.
     */
    private static final int HTTP_PARTIAL = 206;       // 部分内容
    private static final int HTTP_NOT_FOUND = 404;     // 404错误（资源不存在）
    /**
     * Milliseconds between progress posts, so at most about ten progress events per second; no
     * final 100% event is posted, as completion arrives through onDownloadCompleted.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 100;


    // 单例实例
    private static HttpDownloadManager instance;

    // 线程池和Handler
    private final ExecutorService executorService;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread in post order,
     * whatever thread constructs the manager.
     */
    private final Handler mainHandler;

    // 缓存管理器
    private final CDNCacheManager cacheManager;

    // 下载任务管理
    private final ConcurrentHashMap<String, DownloadTask> downloadTasks;

    /**
     * 下载进度回调接口
     * 
     * 提供下载过程中的各种状态回调，包括：
     * - 下载开始
     * - 进度更新
     * - 下载完成
     * - 下载失败
     */
    public interface DownloadProgressCallback {
        /**
         * 下载开始回调
         */
        void onDownloadStart();

        /**
         * 下载进度更新回调
         * @param progress 进度百分比(0-100)
         * @param downloadedSize 已下载大小
         * @param totalSize 总大小
         */
        void onDownloadProgress(int progress, long downloadedSize, long totalSize);

        /**
         * 下载完成回调
         * @param filePath 下载的文件路径
         * @param result 下载结果
         */
        void onDownloadCompleted(String filePath, DownloadResult result);

        /**
         * 下载失败回调
         * @param error 错误信息
         * @param result 下载结果
         */
        void onDownloadFailed(String error, DownloadResult result);
    }

    /**
     * 默认空回调实现
     * 
     * 提供空实现，子类只需覆盖关心的回调
     */
    public abstract static class BasicDownloadCallback implements DownloadProgressCallback {
        @Override
        public void onDownloadStart() {
            // 空实现
        }
        
        @Override
        public void onDownloadProgress(int progress, long downloadedSize, long totalSize) {
            // 空实现
        }
        
        @Override
        public void onDownloadCompleted(String filePath, DownloadResult result) {
            // 空实现
        }
        
        @Override
        public void onDownloadFailed(String error, DownloadResult result) {
            // 空实现
        }
    }

    /**
     * 下载结果枚举
     */
    public enum DownloadResult {
        /**
         * Reported both when a 304 lets the existing file be reused and when a fresh body has been
         * written and renamed into place.
         */
        SUCCESS,             // 成功
        RESOURCE_NOT_FOUND,  // 资源不存在（404）
        NETWORK_ERROR,       // 网络错误
        SERVER_ERROR,        // 服务器错误
        /**
         * Used for a failed rename and for any exception that matches no rule in
         * determineErrorType, such as a local file write error after a 200 reply.
         */
        UNKNOWN_ERROR        // 未知错误
    }

    /**
     * 私有构造函数，初始化下载管理器
     * 
     * 初始化过程：
     * 1. 创建独立的线程池
     * 2. 主线程Handler用于回调
     * 3. 初始化缓存管理器
     * 4. 初始化下载任务管理
     */
    private HttpDownloadManager() {
        // 使用独立的线程池
        this.executorService = Executors.newFixedThreadPool(3);
        this.mainHandler = new Handler(Looper.getMainLooper());

        // 初始化缓存管理器
        this.cacheManager = CDNCacheManager.getInstance();

        // Keyed by URL plus path, so it holds at most one entry per pair; a new put for the same
        // key replaces the older task object.
        this.downloadTasks = new ConcurrentHashMap<>();
    }

    /**
     * 获取单例实例（线程安全）
     * 
     * @return HttpDownloadManager的单例实例
     */
    public static synchronized HttpDownloadManager getInstance() {
        // The first call creates the three-thread pool and fetches the CDNCacheManager instance;
        // synchronized so concurrent first calls cannot build two pools.
        if (instance == null) {
            instance = new HttpDownloadManager();
        }
        return instance;
    }

    /**
     * 下载文件 - 统一的下载入口
     * 
     * 功能特性：
     * 1. ETag/Last-Modified条件请求
     * 2. 弱引用回调防止内存泄漏
     * 3. 独立的线程池执行下载任务
     * 4. 支持任务取消和管理
     * 5. 404错误检测和本地文件清理
     * 
     * @param fileUrl 文件下载链接
     * @param savePath 保存路径
     * @param callback 进度回调（使用弱引用，防止内存泄漏）
     */
    public void downloadFile(String fileUrl, String savePath, DownloadProgressCallback callback) {
        // Plain concatenation, e.g. "u" and "/p/a.zip" give "u_/p/a.zip"; the same URL saved to
        // two paths gives two independent tasks.
        String taskId = generateTaskId(fileUrl, savePath);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "HttpDownloadManager [TASK_START] Starting download task - URL: " + fileUrl + " -> " + savePath);

        // Must run before the put below, or get would return the new task; the old task keeps
        // running until its next read sees the flag, and its later remove(taskId, this) leaves the
        // new entry alone.
        cancelExistingTask(taskId);

        DownloadTask task = new DownloadTask(taskId, fileUrl, savePath, callback);
        downloadTasks.put(taskId, task);
        // With all three workers busy, the task waits in the pool's queue and stays PENDING until
        // a worker picks it up.
        executorService.execute(task);

        // The count may include tasks that have finished but not yet removed themselves.
        AppLoggers.launcher.debug(AppLoggers.launcher.cat.common,
                "HttpDownloadManager [TASK_SUBMITTED] Download task submitted - TaskID: " + taskId + " | Active tasks: " + downloadTasks.size());
    }

    /**
     * 取消现有任务
     * 
     * 在启动新任务前，请求取消指定ID的现有下载任务
     * 
     * @param taskId 任务ID
     */
    private void cancelExistingTask(String taskId) {
        DownloadTask existingTask = downloadTasks.get(taskId);
        if (existingTask != null) {
            // Only sets a flag; a task still waiting in the queue will still connect when it
            // starts, since the flag is only checked inside the read loop.
            existingTask.requestCancellation();
        }
    }

    /**
     * 创建HTTP连接
     */
    private HttpURLConnection createConnection(String urlString) throws IOException {
        // A malformed string throws here, before any connection exists, so the task's catch block
        // sees a null connection and uses code -1.
        URL url = new URL(urlString);
        // openConnection does not contact the server yet, so run can still add conditional headers
        // before calling connect.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        
        // 设置User-Agent
        connection.setRequestProperty("User-Agent", "UMI-DownloadManager/1.0 (Android)");
        
        return connection;
    }

    /**
     * 生成任务ID
     * 
     * 为每个下载任务生成标识符，用于任务管理和状态跟踪
     * 
     * @param fileUrl 文件下载链接
     * @param savePath 保存路径
     * @return 任务ID
     */
    private String generateTaskId(String fileUrl, String savePath) {
        return fileUrl + "_" + savePath;
    }

    /**
     * 检查是否有活跃的下载任务
     * 
     * 查询指定文件路径是否有正在进行的下载任务
     * 
     * @param savePath 保存路径
     * @return 如果有活跃下载返回true，否则返回false
     */
    public boolean hasActiveDownload(String savePath) {
        for (DownloadTask task : downloadTasks.values()) {
            // Matches by path alone, whatever the URL; a queued task that is still PENDING does
            // not count as active.
            if (task.savePath.equals(savePath) && task.currentStatus == STATUS_DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清理已完成的下载任务
     * 
     * 清理策略：
     * 1. 清理已完成 (STATUS_COMPLETED)
     * 2. 清理已失败 (STATUS_FAILED) 
     * 3. 清理已取消 (STATUS_CANCELLED)
     * 4. 保留正在下载 (STATUS_DOWNLOADING) 和准备中 (STATUS_PENDING) 的任务
     */
    public void cleanupCompletedTasks() {
        int removed = 0;
        // The ConcurrentHashMap iterator tolerates workers removing entries at the same time, and
        // iterator.remove deletes the current entry directly from the map.
        Iterator<Map.Entry<String, DownloadTask>> iterator = downloadTasks.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadTask> entry = iterator.next();
            DownloadTask task = entry.getValue();
            
            // Tasks normally remove themselves in cleanup, so this mostly catches ones caught
            // between setting a final status and that removal.
            if (task.currentStatus == STATUS_COMPLETED || 
                task.currentStatus == STATUS_FAILED || 
                task.currentStatus == STATUS_CANCELLED) {
                iterator.remove();
                removed++;
            }
        }
        
        if (removed > 0) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    "HttpDownloadManager [CLEANUP] Removed " + removed + " completed tasks");
        }
    }

    /**
     * 在主线程执行回调
     * 
     * @param runnable 要在主线程执行的Runnable
     */
    private void postCallback(Runnable runnable) {
        // Never blocks the worker; the Runnable runs later on the main thread, possibly after the
        // task has moved on or ended.
        mainHandler.post(runnable);
    }

    /**
     * 下载任务类
     * <p>
     * 功能特性：
     * 1. 弱引用进度回调
     * 2. ETag/Last-Modified条件请求
     * 3. 404错误检测和本地文件清理
     */
    public class DownloadTask implements Runnable {
        private final String taskId;
        private final String fileUrl;
        private final String savePath;
        /**
         * Held only weakly, so the caller must keep its own strong reference; an anonymous
         * callback kept nowhere else may be collected and then receives nothing.
         */
        private final WeakReference<DownloadProgressCallback> weakCallback;

        /**
         * Volatile because hasActiveDownload and cleanupCompletedTasks read it from other threads
         * while the worker writes it.
         */
        volatile int currentStatus = STATUS_PENDING;

        /**
         * Set by downloadFile on the caller's thread and read by the worker once per buffer in the
         * read loop.
         */
        private volatile boolean cancelRequested = false;

        public DownloadTask(String taskId, String fileUrl, String savePath, DownloadProgressCallback callback) {
            this.taskId = taskId;
            this.fileUrl = fileUrl;
            this.savePath = savePath;
            // 使用弱引用防止内存泄漏
            this.weakCallback = new WeakReference<>(callback);
        }

        @Override
        public void run() {
            // A task object whose status is already COMPLETED does nothing if run again.
            if (currentStatus == STATUS_COMPLETED) {
                return;
            }

            // Set before the callback check, so hasActiveDownload reports this path as active from
            // this point.
            currentStatus = STATUS_DOWNLOADING;

            DownloadProgressCallback callback = weakCallback.get();
            // A collected callback ends the task before any network or file work; this return is
            // outside the try, so cleanup does not run, and the conditional remove leaves a newer
            // task under the same key untouched.
            if (callback == null) {
                currentStatus = STATUS_CANCELLED;
                downloadTasks.remove(taskId, this);
                return;
            }

            // The method reference binds the strong reference fetched above, so the start event is
            // delivered even if the weak reference clears before the main thread runs it; later
            // posts re-read the weak reference instead.
            postCallback(callback::onDownloadStart);

            HttpURLConnection connection = null;
            FileOutputStream outputStream = null;

            try {
                File targetFile = new File(savePath);

                // 检查缓存策略
                CDNCacheManager.CacheValidationInfo cacheInfo = cacheManager.loadCacheInfo(savePath);
                // 判断缓存是否有效：缓存信息存在且有效、未过期且文件存在
                boolean hasValidCache = cacheInfo != null && cacheInfo.isValid() && !cacheInfo.isExpired() && targetFile.exists();

                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "HttpDownloadManager [CACHE_CHECK] Checking cache for: " + fileUrl + " | SavePath: " + savePath);
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "HttpDownloadManager [CACHE_STATUS] Cache valid: " + hasValidCache + " | Info exists: " + (cacheInfo != null) + " | File exists: " + targetFile.exists());

                // The connection variable is set before any header or network step, so the catch
                // block can still ask it for a response code.
                connection = createConnection(fileUrl);

                // 如果存在有效缓存，尝试使用 ETag/Last-Modified 进行条件请求
                if (hasValidCache) {
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            "HttpDownloadManager [CACHE_HIT] Found valid cache, sending conditional request");

                    // 添加条件请求头
                    if (cacheInfo.etag != null) {
                        // Sent only when a cached validator exists; the server can then answer 304
                        // instead of resending the body.
                        connection.setRequestProperty("If-None-Match", cacheInfo.etag);
                        AppLoggers.launcher.debug(AppLoggers.launcher.cat.common,
                                "HttpDownloadManager [CACHE_HEADERS] Setting If-None-Match: " + cacheInfo.etag);
                    }
                    if (cacheInfo.lastModified != null) {
                        connection.setRequestProperty("If-Modified-Since", cacheInfo.lastModified);
                        AppLoggers.launcher.debug(AppLoggers.launcher.cat.common,
                                "HttpDownloadManager [CACHE_HEADERS] Setting If-Modified-Since: " + cacheInfo.lastModified);
                    }
                }

                // 从网络获取最新内容
                connection.connect();
                // Returns 4xx and 5xx codes instead of throwing, which is why such codes reach the
                // default branch below.
                int responseCode = connection.getResponseCode();

                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "HttpDownloadManager [HTTP_RESPONSE] Response code for " + fileUrl + ": " + responseCode);

                switch (responseCode) {
                    case HTTP_NOT_MODIFIED: // 304 Not Modified

                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                                "HttpDownloadManager [CACHE_USE] CDN returned 304 Not Modified, using cached file: " + savePath);
                        // The local file and its stored cache info are left as they are.
                        currentStatus = STATUS_COMPLETED;
                        // 回调执行时重新从弱引用获取回调对象
                        postCallback(() -> {
                            DownloadProgressCallback currentCallback = weakCallback.get();
                            if (currentCallback != null) {
                                currentCallback.onDownloadCompleted(savePath, DownloadResult.SUCCESS);
                            }
                        });
                        break;

                    case HTTP_OK: // 200 OK
                    case HTTP_PARTIAL: // 206 Partial Content
                        // 内容发生变化，需要重新下载
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                                "HttpDownloadManager [DOWNLOAD_START] Starting full download - URL: " + fileUrl + " -> " + savePath);

                        File parentDir = targetFile.getParentFile();
                        if (parentDir != null && !parentDir.exists()) {
                            parentDir.mkdirs();
                            AppLoggers.launcher.debug(AppLoggers.launcher.cat.common,
                                    "HttpDownloadManager [FILE_PREP] Created directory: " + parentDir.getAbsolutePath());
                        }

                        // Named per worker thread, e.g. "/p/a.zip.tmp.27", so a cancelled older
                        // task and its replacement on another thread never share a temp file;
                        // cleanup rebuilds the same name, which works because finally runs on this
                        // same thread.
                        File tempFile = new File(savePath + ".tmp." + Thread.currentThread().getId());

                        if (tempFile.exists()) {
                            // Removes a leftover from an earlier download on this thread so the
                            // new stream starts empty.
                            tempFile.delete();
                        }

                        outputStream = new FileOutputStream(tempFile);

                        // -1 when the server sends no length, which makes every progress value
                        // below 0.
                        long fileSize = connection.getContentLength();
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                                "HttpDownloadManager [DOWNLOAD_INFO] File size: " + fileSize + " bytes");

                        long downloadedBytes = 0;
                        long lastProgressTime = System.currentTimeMillis();

                        try (InputStream inputStream = connection.getInputStream()) {
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int bytesRead;

                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                // Checked after a read returns and before writing, so that chunk
                                // is dropped; the return still passes through finally, which
                                // deletes the temp file, leaves the target untouched and posts no
                                // callback.
                                if (cancelRequested) {
                                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                                            "HttpDownloadManager [DOWNLOAD_CANCELLED] Download cancelled by user - URL: " + fileUrl);
                                    currentStatus = STATUS_CANCELLED;
                                    return;
                                }

                                outputStream.write(buffer, 0, bytesRead);
                                downloadedBytes += bytesRead;

                                if (System.currentTimeMillis() - lastProgressTime >= PROGRESS_UPDATE_INTERVAL) {
                                    // E.g. 4096 of 8192 bytes gives (4096*100)/8192 = 50;
                                    // multiplying before dividing keeps the percentage from
                                    // truncating to 0.
                                    int progress = fileSize > 0 ? (int) ((downloadedBytes * 100) / fileSize) : 0;
                                    AppLoggers.launcher.debug(AppLoggers.launcher.cat.common,
                                            "HttpDownloadManager [DOWNLOAD_PROGRESS] " + fileUrl + " - Progress: " + progress + "% (" + downloadedBytes + "/" + fileSize + " bytes)");

                                    // Copies of changing locals, since the lambda can only capture
                                    // effectively final values.
                                    final long finalDownloadedBytes = downloadedBytes;
                                    final long finalFileSize = fileSize;
                                    final int finalProgress = progress;
                                    postCallback(() -> {
                                        DownloadProgressCallback currentCallback = weakCallback.get();
                                        if (currentCallback != null) {
                                            currentCallback.onDownloadProgress(finalProgress, finalDownloadedBytes, finalFileSize);
                                        }
                                    });

                                    lastProgressTime = System.currentTimeMillis();
                                }
                            }
                        }

                        outputStream.flush();
                        // Forces the bytes to disk before the rename, so the target never names a
                        // file whose data is still only buffered.
                        outputStream.getFD().sync();
                        outputStream.close();
                        // Nulled after closing so the cleanup in finally does not close it a
                        // second time.
                        outputStream = null;


                        // Cleared first because File.renameTo behaviour is platform dependent and
                        // may not replace an existing file; from here until the rename the target
                        // does not exist.
                        if (targetFile.exists() && !targetFile.delete()) {
                            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                                    "HttpDownloadManager [FILE_PREP] Failed to delete existing target before rename: " + savePath);
                        }


                        // On failure the old target is already gone, and the temp file is deleted
                        // by cleanup in finally.
                        boolean renamed = tempFile.renameTo(targetFile);
                        if (!renamed) {
                            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                                    "HttpDownloadManager [RENAME_FAILED] renameTo failed: " + savePath
                                            + ", download will retry on next launch");
                            currentStatus = STATUS_FAILED;
                            postCallback(() -> {
                                DownloadProgressCallback currentCallback = weakCallback.get();
                                if (currentCallback != null) {
                                    currentCallback.onDownloadFailed(
                                            "Failed to finalize downloaded file: renameTo failed",
                                            DownloadResult.UNKNOWN_ERROR);
                                }
                            });
                            // Leaves the switch with status FAILED; the completion callback and
                            // cache info save below are skipped.
                            break;
                        }

                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                                "HttpDownloadManager [DOWNLOAD_COMPLETE] File download completed - Size: " + downloadedBytes + " bytes -> " + savePath);

                        currentStatus = STATUS_COMPLETED;

                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                                "HttpDownloadManager [DOWNLOAD_SUCCESS] Download task completed successfully - File: " + fileUrl + " -> " + savePath);
                        // Posted before the validators are saved, so the callback can run before
                        // the cache info for this file is written.
                        postCallback(() -> {
                            DownloadProgressCallback currentCallback = weakCallback.get();
                            if (currentCallback != null) {
                                currentCallback.onDownloadCompleted(savePath, DownloadResult.SUCCESS);
                            }
                        });

                        try {
                            String etag = connection.getHeaderField("ETag");
                            String lastModified = connection.getHeaderField("Last-Modified");

                            // Saved only if the reply carried at least one validator; otherwise
                            // any earlier stored info is left as it was.
                            if (etag != null || lastModified != null) {
                                cacheManager.saveCacheInfo(savePath, etag, lastModified);
                                AppLoggers.launcher.debug(AppLoggers.launcher.cat.common,
                                        "HttpDownloadManager [CACHE_UPDATE] Saved cache info - ETag: " + etag + ", Last-Modified: " + lastModified);
                            }
                        } catch (Exception e) {
                            // A failure here is only logged; the status stays COMPLETED and the
                            // completion callback is already posted.
                            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                                    "HttpDownloadManager [CACHE_SAVE_FAILED] Failed to persist cache info, file is intact - Error: " + e.getMessage());
                        }

                        break;

                    default:
                        // Every other code goes through the shared catch; the message carries the
                        // code, e.g. "HTTP error code: 404", which determineErrorType then maps.
                        throw new IOException("HTTP error code: " + responseCode);
                }

            } catch (Exception e) {
                // Reached for HTTP errors, connection failures, file errors and any other
                // exception thrown in the try.
                currentStatus = STATUS_FAILED;

                int httpResponseCode = -1;
                if (connection != null) {
                    try {
                        // Returns the already-read code when the failure came after a reply, e.g.
                        // 200 for a write error during the body; -1 means no connection existed,
                        // -2 that asking for the code threw.
                        httpResponseCode = connection.getResponseCode();
                    } catch (IOException ioException) {
                        // getResponseCode()可能抛出异常，此时记为-2
                        httpResponseCode = -2;
                    }
                }
                
                DownloadResult resultType = determineErrorType(httpResponseCode, e.getMessage());
                
                // 对于404等资源不存在的错误，清理本地文件
                if (resultType == DownloadResult.RESOURCE_NOT_FOUND) {
                    // Deletes only the target file; the stored cache info for the path is not
                    // touched here.
                    cleanupLocalFile();
                }
                
                String logMessage = "[DOWNLOAD_FAILED] Download task failed - URL: " + fileUrl + 
                    " | Target: " + savePath + 
                    " | ErrorType: " + e.getClass().getSimpleName() + 
                    " | Message: " + e.getMessage() + 
                    " | HTTP_Code: " + httpResponseCode + 
                    " | ResultType: " + resultType;
                    
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    "HttpDownloadManager " + logMessage, e);

                // Falls back to a fixed text because exceptions may carry a null message.
                final String errorMessage = e.getMessage() != null ? e.getMessage() : "Unknown download error";
                postCallback(() -> {
                    DownloadProgressCallback currentCallback = weakCallback.get();
                    if (currentCallback != null) {
                        currentCallback.onDownloadFailed(errorMessage, resultType);
                    }
                });

            } finally {
                // 清理资源
                cleanup(connection, outputStream);
            }
        }

        /**
         * 清理本地文件（用于404错误时清理不存在的文件）
         */
        private void cleanupLocalFile() {
            File file = new File(savePath);
            if (file.exists()) {
                // File.delete reports failure by returning false, not by throwing, so both
                // outcomes are logged here.
                if (file.delete()) {
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            "HttpDownloadManager [CLEANUP_404] Cleaned up local file due to CDN 404: " + savePath);
                } else {
                    AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                            "HttpDownloadManager [CLEANUP_FAILED] Failed to cleanup local file: " + savePath);
                }
            } else {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "HttpDownloadManager [CLEANUP_SKIP] Local file does not exist: " + savePath);
            }
        }

        /**
         * 根据HTTP响应码和错误信息确定错误类型
         */
        private DownloadResult determineErrorType(int responseCode, String errorMessage) {
            // Order matters: 404 is checked before the network rules, so a 404 whose message also
            // contains "connection" is still RESOURCE_NOT_FOUND.
            if (responseCode == HTTP_NOT_FOUND) {
                return DownloadResult.RESOURCE_NOT_FOUND;
            }
            
            if (errorMessage != null) {
                String lowerCaseError = errorMessage.toLowerCase();
                // Catches failures without a usable code; e.g. code -1 with message "File not
                // found" yields RESOURCE_NOT_FOUND, and any message containing "not found" matches
                // here.
                if (lowerCaseError.contains("404") || 
                    lowerCaseError.contains("not found") ||
                    lowerCaseError.contains("http/1.1 404") ||
                    lowerCaseError.contains("http/2 404") ||
                    lowerCaseError.contains("file not found")) {
                    return DownloadResult.RESOURCE_NOT_FOUND;
                }
            }

            // Reached only when no 404 text matched, so every failure without a code is counted as
            // a network error.
            if (responseCode == -1 || responseCode == -2) {
                return DownloadResult.NETWORK_ERROR;
            }
            if (errorMessage != null) {
                String lowerCaseError = errorMessage.toLowerCase();
                // Substring tests on the lowered message, e.g. "connect timed out" matches
                // "timeout" and gives NETWORK_ERROR even with a real HTTP code.
                if (lowerCaseError.contains("network") || 
                    lowerCaseError.contains("timeout") || 
                    lowerCaseError.contains("connection") ||
                    lowerCaseError.contains("unreachable") ||
                    lowerCaseError.contains("unknown host") ||
                    lowerCaseError.contains("socket") ||
                    lowerCaseError.contains("ioexception")) {
                    return DownloadResult.NETWORK_ERROR;
                }
            }
            
            // HTTP服务器错误 (5xx)
            if (responseCode >= 500 && responseCode < 600) {
                return DownloadResult.SERVER_ERROR;
            }
            
            // 默认为未知错误
            return DownloadResult.UNKNOWN_ERROR;
        }

        /**
         * 请求取消下载
         */
        public void requestCancellation() {
            // Volatile write, so the worker's next loop check sees it without locking.
            this.cancelRequested = true;
        }

        /**
         * 清理资源
         */
        private void cleanup(HttpURLConnection connection, FileOutputStream outputStream) {
            if (outputStream != null) {
                try {
                    // A close error is ignored so the connection and temp file are still released.
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

            // Same per-thread name as in run; after a successful rename this file no longer exists
            // and nothing is deleted.
            File tempFile = new File(savePath + ".tmp." + Thread.currentThread().getId());
            if (tempFile.exists()) {
                tempFile.delete();
            }

            // Removes the entry only if it still maps to this task, so a replacement submitted
            // under the same key stays registered.
            downloadTasks.remove(taskId, this);
        }
    }

    /**
     * 检查文件是否已完整下载
     *
     * 文件存在且非空，并且缓存信息存在且有效时，视为已完整下载。
     *
     * @param savePath 文件保存路径
     * @return true表示文件已完整下载且可使用
     */
    public boolean isFileFullyDownloaded(String savePath) {
        File file = new File(savePath);
        boolean fullyDownloaded = false;
        // A zero-length or missing file is false straight away, without loading cache info.
        if (file.exists() && file.length() != 0L) {
            CDNCacheManager.CacheValidationInfo info = cacheManager.loadCacheInfo(savePath);
            // Unlike run, this does not check isExpired, so an expired entry still counts as fully
            // downloaded here.
            if (info != null && info.isValid()) {
                fullyDownloaded = true;
            }
        }
        return fullyDownloaded;
    }

}
