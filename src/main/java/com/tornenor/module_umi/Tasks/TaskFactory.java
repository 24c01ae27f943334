/*
 * Decides whether the UMI unzip step still has to run, using a boolean flag in private
 * SharedPreferences that survives process restarts, and builds the task list for the executor. A
 * volatile Boolean caches the answer. scheduleUnzipCheck fills it on a background thread,
 * hasUnzipTask reads it or computes on the caller's thread, and markUnzipCompleted persists the
 * flag and sets the cache to false. The configured list holds a single serial UMITask.
 */
package com.tornenor.module_umi.Tasks;

import android.content.Context;

import updatelog.AppLoggers;

import com.tornenor.module_umi.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务工厂类，用于创建不同类型的任务
 */
public class TaskFactory {

    // SharedPreferences 文件名，用于持久化解压状态（跨进程重启后有效）
    private static final String PREFS_NAME = "umi_startup";
    // 解压完成标记 key
    private static final String KEY_UNZIP_COMPLETED = "unzip_completed";

    /** 内存缓存：预计算完成前为 null，完成后写入 */
    private static volatile Boolean sCachedHasUnzipTask = null;

    public enum TaskType {
        UMITASK, // UMI任务
    }
    
    /**
     * 读取 SharedPreferences 判定是否需要 UMI 解压。
     */
    private static boolean computeHasUnzipTask() {
        Context context = BaseApplication.getAppContext();
        // Without a context the answer is "unzip needed", so the work is done rather than skipped.
        if (context == null) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "TaskFactory.computeHasUnzipTask: context is null, assuming unzip needed");
            return true;
        }
        // 直接读 SharedPreferences，和 markUnzipCompleted 写入的位置对齐
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default of false means a fresh install with no stored flag reads as needing an
        // unzip.
        boolean unzipCompleted = prefs.getBoolean(KEY_UNZIP_COMPLETED, false);
        // unzipCompleted = false → hasUnzipTask = true（需要解压）
        // unzipCompleted = true  → hasUnzipTask = false（已完成）
        boolean hasUnzip = !unzipCompleted;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskFactory.computeHasUnzipTask: SharedPreferences unzipCompleted=" + unzipCompleted + " → hasUnzip=" + hasUnzip);
        return hasUnzip;
    }

    /**
     * 启动后台线程预计算 hasUnzipTask 并写入缓存。
     *
     * <p>之后 {@link #hasUnzipTask()} 可直接从缓存读取。
     */
    public static void scheduleUnzipCheck() {
        // Only a finished computation stops a new thread; a null cache always starts one.
        if (sCachedHasUnzipTask != null) {
            return; // 已计算完成，不重复
        }
        Thread t = new Thread(() -> {
            sCachedHasUnzipTask = computeHasUnzipTask();
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskFactory.scheduleUnzipCheck: done, hasUnzip=" + sCachedHasUnzipTask);
        }, "unzip-check");
        // Daemon, so this check never keeps the process's JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * 获取预计算的 hasUnzipTask 缓存。
     *
     * <p>缓存已就绪时直接返回缓存值，否则在当前线程读取 SharedPreferences 计算。
     */
    public static boolean hasUnzipTask() {
        // A single volatile read into a local keeps the null check and the returned value
        // consistent.
        Boolean cached = sCachedHasUnzipTask;
        if (cached != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskFactory.hasUnzipTask: cache hit, hasUnzip=" + cached);
            return cached;
        }
        // 缓存未就绪：在当前线程直接计算
        AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "TaskFactory.hasUnzipTask: cache miss, computing on calling thread");
        // A miss reads preferences on the calling thread, and that result is not stored in the
        // cache.
        return computeHasUnzipTask();
    }

    /**
     * 标记 UMI 解压已完成。
     *
     * <p>使用 {@code edit().apply()} 异步写盘，同时更新内存缓存。
     *
     * @param context 任意 Context（会取 ApplicationContext），为 null 时不写入
     */
    public static void markUnzipCompleted(Context context) {
        if (context == null) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "TaskFactory.markUnzipCompleted: context is null, cannot persist flag");
            return;
        }
        android.content.SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously. The cache update below lets readers in this
        // process see false right away.
        prefs.edit().putBoolean(KEY_UNZIP_COMPLETED, true).apply();
        // 同步更新内存缓存，下次 hasUnzipTask() 调用直接返回 false
        sCachedHasUnzipTask = false;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskFactory.markUnzipCompleted: SharedPreferences flag persisted (apply) + volatile cache updated → sCachedHasUnzipTask=false");
    }

    /**
     * 创建指定类型的任务
     *
     * @param taskType 任务类型
     * @return 创建的任务实例
     * @throws IllegalArgumentException 如果任务类型未知
     */
    public static BasicTask createTask(TaskType taskType, BasicTask.TaskType basicTaskType) {
        switch (taskType) {
            case UMITASK:
                return new UMITask(basicTaskType, "UMITask");
            default:
                // Thrown for any TaskType constant that has no case above.
                throw new IllegalArgumentException("Unknown task type: " + taskType);
        }
    }

    /**
     * 根据配置创建任务列表
     *
     * @return 创建好的任务列表
     */
    public static List<BasicTask> createTasksFromConfig() {
        // An ArrayList is used because TaskExecutor removes entries from the list as tasks finish.
        List<BasicTask> tasks = new ArrayList<>();
        tasks.add(createTask(TaskType.UMITASK, BasicTask.TaskType.SERIAL));
        return tasks;
    }
}
