/*
 * Downloads three atmosphere images, one per AtmosphereType, into a fixed folder under the
 * persistent path using the shared HttpDownloadManager. The singleton takes its application
 * context and settings from init, which must run before downloadAll. downloadAll starts all three
 * downloads, and each file's callback reports to handleDownloadCompleted, which counts finished
 * files and, at three, resets state and runs the caller's Runnable. The base URL is the built-in
 * one unless a setting or setTestCDNUrl supplies an override; disabling the feature or setting a
 * test URL deletes the downloaded files.
 */
package com.tornenor.module_umi.UI.Manager;

import android.content.Context;

import updatelog.ccs;
import updatelog.hok;

import com.tornenor.module_umi.Utils.FileUtils;
import com.tornenor.module_umi.Utils.HttpDownloadManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Atmosphere 图片下载管理器
 * <p>
 * 职责:
 * 1. 管理 Atmosphere 图片的下载逻辑
 * 2. 将图片文件下载到本地目录
 * <p>
 * Atmosphere 图片：
 * - Lobby.jpg
 * - Login.jpg
 * - Newbie.jpg
 */
public class AtmosphereManager {
    
    private static final String TAG = "AtmosphereManager";

    /**
     * Atmosphere 类型枚举
     */
    public enum AtmosphereType {
        LOBBY("Lobby", "Lobby.jpg"),
        LOGIN("Login", "Login.jpg"),
        NEWBIE("Newbie", "Newbie.jpg");

        private final String name;
        private final String fileName;

        AtmosphereType(String name, String fileName) {
            this.name = name;
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public String getName() {
            return name;
        }

        /**
         * Always built on the built-in base; downloadFile does not call this and uses
         * getEffectiveCdnBaseUrl, so the override does not apply here.
         */
        public String getUrl() {
            return "https://cdn.example/Atmosphere/" + fileName;
        }
    }

    // CDN 基础地址(默认环境)
    private static final String CDN_BASE_URL = "https://cdn.example/Atmosphere/";

    // 测试期 CDN 地址覆盖。
    // null = 使用默认 CDN 地址;非 null = 测试环境 CDN 地址。
    // volatile 保证多线程可见性。
    private volatile String cdnBaseUrlOverride = null;

    // 资源文件下载落盘目录
    private static final String ATMOSPHERE_PATH = "umi/download/atmosphere";

    // 单例实例
    private static AtmosphereManager instance;

    // 下载管理器
    private final HttpDownloadManager downloadManager;

    // Context 使用弱引用，避免内存泄漏
    private WeakReference<Context> contextRef;

    // 完成回调(强引用，保证下载期间不被回收)
    private Runnable pendingCallback;

    // 下载状态
    private boolean isDownloading = false;

    // 完成计数
    private int completedCount = 0;

    // Atmosphere 功能开关状态（从配置读取）
    private boolean atmosphereEnabled = true;

    /**
     * 获取单例实例
     */
    public static synchronized AtmosphereManager getInstance() {
        // Lazy creation under the class lock, so concurrent first calls get one instance, which
        // the download callbacks also reach through this method.
        if (instance == null) {
            instance = new AtmosphereManager();
            hok.launcher.info(hok.launcher.cat.common, TAG + " instance created");
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private AtmosphereManager() {
        this.downloadManager = HttpDownloadManager.getInstance();
        hok.launcher.info(hok.launcher.cat.common, TAG + " initialized");
    }

    /**
     * 初始化 Context
     * 必须在使用前调用，建议在 Application 中初始化
     */
    public void init(Context context) {
        // Runs only on the first call or after the held context has been collected; otherwise the
        // call does nothing and settings are not re-read.
        if (contextRef == null || contextRef.get() == null) {
            // Stores the application context rather than the caller's, e.g. an Activity, so the
            // weak reference is not lost when that caller is destroyed.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            hok.launcher.info(hok.launcher.cat.common, TAG + " Context initialized with WeakReference");

            // 读取配置，判断 atmosphere 功能是否开启
            atmosphereEnabled = ccs.get_settings_value_bool("UMIDownloadAtmosphere.enabled", true);
            hok.launcher.info(hok.launcher.cat.common, TAG + " Atmosphere feature " + (atmosphereEnabled ? "enabled" : "disabled"));
            // The CDN comes from the settings; the built-in base is the default.
            String cdnUrl = ccs.get_settings_value_string("UMIDownloadAtmosphere.cdn_url", "");
            if (!cdnUrl.isEmpty()) {
                // Appends a missing slash so file names can be concatenated, e.g. a setting ending
                // in "host/a" becomes "host/a/"; an empty setting leaves any existing override in
                // place.
                cdnBaseUrlOverride = cdnUrl.endsWith("/") ? cdnUrl : cdnUrl + "/";
            }

            // 关闭时清理已下载文件，避免旧图片残留在磁盘
            if (!atmosphereEnabled) {
                // Files are deleted as soon as init reads the disabled setting.
                cleanupAllAtmosphereFiles();
            }
        }
    }

    /**
     * 下载所有文件
     * 为每个 Atmosphere 图片发起下载
     * 所有文件都处理完成后回调传入的 Runnable
     * <p>
     * 流程：
     * 1. 检查 atmosphere 功能是否开启(关闭时直接回调)
     * 2. 检查 Context 是否已初始化
     * 3. 检查是否已有下载任务在进行
     * 4. 获取下载目录（不存在时创建）
     * 5. 依次发起所有文件的下载(Lobby → Login → Newbie)
     * 6. 使用同步计数跟踪全部完成
     * 7. 全部完成后执行回调并清理资源
     *
     * @param completionCallback 所有文件下载完成后的回调(可为 null)
     */
    public synchronized void downloadAll(Runnable completionCallback) {
        hok.launcher.info(hok.launcher.cat.common, TAG + " downloadAll called");

        // 检查 atmosphere 功能是否开启
        if (!atmosphereEnabled) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " Atmosphere feature is disabled, skipping download");
            // The callback runs synchronously on the calling thread while this object's lock is
            // held.
            if (completionCallback != null) {
                // 功能关闭视为"所有下载完成"，直接回调
                completionCallback.run();
            }
            return;
        }

        // 检查 Context
        if (getContext() == null) {
            hok.launcher.error(hok.launcher.cat.common, TAG + " Context not initialized or has been garbage collected, call init() first");
            // Returns without running completionCallback, so it is never invoked for this call.
            return;
        }

        // 检查是否已在下载
        if (isDownloading) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " Download already in progress, rejecting new request");
            // The new callback is dropped; only the callback of the round in progress runs when
            // that round ends.
            return;
        }

        // 设置状态
        this.pendingCallback = completionCallback;
        // The callback is held strongly until the round completes, so it runs even if the caller
        // keeps no other reference.
        this.isDownloading = true;
        // Reset before any download starts; handleDownloadCompleted synchronizes on this object
        // too, so no completion can be counted until this method releases the lock.
        this.completedCount = 0;

        // 获取下载目录路径
        String downloadDir = getDownloadDir();

        hok.launcher.info(hok.launcher.cat.common, TAG + " Starting atmosphere files download to: " + downloadDir);

        // 为每个文件创建独立的回调并下载
        for (AtmosphereType type : AtmosphereType.values()) {
            // Each file gets its own AtmosphereDownloadCallback so its logs name the right file,
            // while all three report to the same counter.
            downloadFile(type, downloadDir);
        }
    }

    /**
     * 清理资源
     */
    private void cleanupResources() {
        hok.launcher.info(hok.launcher.cat.common, TAG + " Cleaning up resources");

        // 清理下载管理器中的任务
        downloadManager.cleanupCompletedTasks();

        // 清理引用
        pendingCallback = null;

        // 重置状态
        isDownloading = false;
        completedCount = 0;

        hok.launcher.info(hok.launcher.cat.common, TAG + " Resources cleaned up");
    }

    /**
     * 获取下载目录路径<br>
     * 当前使用固定路径: $persistent$/umi/download/atmosphere<br>
     * 自动创建目录
     *
     * @return 下载目录的绝对路径
     */
    private String getDownloadDir() {
        Context context = getContext();
        if (context == null) {
            hok.launcher.error(hok.launcher.cat.common, TAG + " Context is null in getDownloadDir()");
            // An empty string means no directory; downloadAll and cleanupAllAtmosphereFiles check
            // the context first, so they do not get it.
            return "";
        }

        // 使用持久化目录 + 固定子路径
        File dir = new File(FileUtils.getPersistentPath(context), ATMOSPHERE_PATH);

        // 确保目录存在
        if (!dir.exists()) {
            // mkdirs also creates missing parents; its result is only logged, and the path is
            // returned either way.
            boolean created = dir.mkdirs();
            hok.launcher.info(hok.launcher.cat.common, TAG + " Download directory created: " + dir.getAbsolutePath() + " (success: " + created + ")");
        }

        return dir.getAbsolutePath();
    }

    /**
     * 下载单个文件
     * 使用独立的 AtmosphereDownloadCallback 跟踪每个文件的下载状态
     *
     * @param type      文件类型
     * @param targetDir 文件保存目录
     */
    private void downloadFile(AtmosphereType type, String targetDir) {
        // Effective base plus file name, e.g. the default base followed by Lobby.jpg, or an
        // override ending in / followed by the same name.
        String url = getEffectiveCdnBaseUrl() + type.getFileName();
        String savePath = new File(targetDir, type.getFileName()).getAbsolutePath();

        hok.launcher.info(hok.launcher.cat.common, TAG + " Starting download: " + type.getFileName() + " from " + url);

        // 开始下载，使用内部类回调跟踪状态
        downloadManager.downloadFile(url, savePath, new AtmosphereDownloadCallback(type));
    }

    /**
     * 处理单个文件下载完成
     * 由 AtmosphereDownloadCallback 的回调方法调用
     * 同步方法确保线程安全，增加完成计数并检查是否所有任务完成
     */
    private synchronized void handleDownloadCompleted() {
        // 增加完成计数
        completedCount++;

        // 检查是否所有文件全部处理完成(成功或失败)
        if (completedCount >= AtmosphereType.values().length) {
            // 输出统计信息
            hok.launcher.info(hok.launcher.cat.common, TAG + " === Atmosphere Download Summary ===");
            // Reached once completedCount hits 3, the number of AtmosphereType values; successes
            // and failures both count, so a round with a failed file also ends here.
            hok.launcher.info(hok.launcher.cat.common, TAG + " Total files: " + AtmosphereType.values().length);
            hok.launcher.info(hok.launcher.cat.common, TAG + " Completed: " + completedCount);
            hok.launcher.info(hok.launcher.cat.common, TAG + " ✓ All atmosphere downloads completed");
            hok.launcher.info(hok.launcher.cat.common, TAG + " === End Summary ===");

            // 重置状态
            isDownloading = false;

            // 执行完成回调
            Runnable callback = pendingCallback;

            // 清理资源
            cleanupResources();

            // The callback was copied before cleanupResources cleared pendingCallback; it runs
            // after isDownloading is false and with the reentrant lock still held, so it may call
            // downloadAll and start a new round.
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * 清理所有已下载的 Atmosphere 文件<br>
     * 在功能关闭或切换 CDN 测试地址时调用,清理本地已下载的文件。
     * 不删除目录本身,只删除目录下的文件。
     */
    public void cleanupAllAtmosphereFiles() {

        hok.launcher.info(hok.launcher.cat.common, TAG + " cleanupAllAtmosphereFiles");

        Context context = getContext();
        if (context == null) {
            return;
        }

        // getDownloadDir creates the folder when it is missing, so the check below only returns
        // early if that creation failed or the path is not a directory.
        File atmosphereDir = new File(getDownloadDir());
        if (!atmosphereDir.exists() || !atmosphereDir.isDirectory()) {
            return;
        }

        File[] files = atmosphereDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        int deletedCount = 0;
        for (File file : files) {
            // Only regular files are deleted; subfolders and their contents are left alone.
            if (file.isFile() && file.delete()) {
                deletedCount++;

                hok.launcher.info(hok.launcher.cat.common, TAG + " Deleted: " + file.getName());
            }
        }

        // Logs deleted over listed, e.g. 2/3 when one of three deletions fails.
        hok.launcher.info(hok.launcher.cat.common, TAG + " Cleanup: " + deletedCount + "/" + files.length);
    }

    /**
     * 获取 Context（从弱引用）
     *
     * @return Context 或 null（如果已被 GC）
     */
    private Context getContext() {
        return (contextRef != null) ? contextRef.get() : null;
    }

    /**
     * 独立的下载回调类
     * 每个文件使用独立的回调实例，避免回调混淆
     * 在 onDownloadCompleted 和 onDownloadFailed 时通知 Manager 更新计数
     */
    public static class AtmosphereDownloadCallback extends HttpDownloadManager.BasicDownloadCallback {
        /**
         * Used only to name the file in logs; completion counting does not depend on which type
         * finished.
         */
        private final AtmosphereType type;

        public AtmosphereDownloadCallback(AtmosphereType type) {
            this.type = type;
        }

        @Override
        public void onDownloadStart() {

            hok.launcher.info(hok.launcher.cat.common, TAG + " Download started: " + type.getFileName());
        }

        @Override
        public void onDownloadProgress(int progress, long downloaded, long total) {

            hok.launcher.debug(hok.launcher.cat.common, TAG + " Progress: " + type.getFileName() + " " + progress + "%");
        }

        @Override
        public void onDownloadCompleted(String url, HttpDownloadManager.DownloadResult result) {

            hok.launcher.info(hok.launcher.cat.common, TAG + " Download completed: " + type.getFileName() + " - Result: " + result);

            // 通知 Manager 处理完成逻辑(如计数、回调等)
            AtmosphereManager.getInstance().handleDownloadCompleted();
        }

        @Override
        public void onDownloadFailed(String url, HttpDownloadManager.DownloadResult result) {

            // Failures also advance the counter; without this, a failed file would leave
            // isDownloading true and every later downloadAll would be rejected.
            hok.launcher.error(hok.launcher.cat.common, TAG + " Download failed: " + type.getFileName() + " - " + url
                            + " - Result: " + result);

            // 即使失败也要通知 Manager,避免整个下载流程卡住
            AtmosphereManager.getInstance().handleDownloadCompleted();
        }
    }

    /**
     * 设置测试 CDN 地址覆盖<br>
     * 将 Atmosphere 资源下载地址临时切到测试环境。
     * 传 null 或空字符串时恢复默认 CDN 地址。
     * <p>
     * 设置测试地址时同时清理本地已下载的旧图片,确保后续 downloadAll() 会重新拉取新地址资源,
     * 避免旧缓存文件残留。
     *
     * @param baseUrl 测试 CDN 根地址(带或不带结尾 / 均可),null/空=恢复默认 CDN
     */
    public void setTestCDNUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            // Clearing the override keeps any files downloaded from the test address on disk.
            this.cdnBaseUrlOverride = null;

            hok.launcher.info(hok.launcher.cat.common, TAG + " setTestCDNUrl — no test URL, using default CDN (no cleanup)");
            return;
        }
        // 规范化:确保以 / 结尾,便于与文件名直接拼接
        String normalized = baseUrl.endsWith("/") ? baseUrl : (baseUrl + "/");
        this.cdnBaseUrlOverride = normalized;

        // Deletion follows setting the new base, so a downloadAll after this call fetches from the
        // new address into an emptied folder.
        hok.launcher.info(hok.launcher.cat.common, TAG + " setTestCDNUrl — override set: " + normalized + ", cleaning old atmosphere files");
        // 切换地址即清理旧缓存,后续下载从新 CDN 地址重新拉取
        cleanupAllAtmosphereFiles();
    }

    /**
     * 获取当前生效的 CDN 基础地址<br>
     * 返回测试期覆盖地址(若已设置)或默认 CDN 地址
     *
     * @return CDN 根地址(以 / 结尾)
     */
    private String getEffectiveCdnBaseUrl() {
        // The override field is volatile, so a value set on one thread is seen by a download
        // started on another.
        return this.cdnBaseUrlOverride != null ? this.cdnBaseUrlOverride : CDN_BASE_URL;
    }
}
