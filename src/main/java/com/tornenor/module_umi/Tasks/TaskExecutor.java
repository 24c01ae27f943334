/*
 * Runs a task list from its head. A serial task blocks the queue until it reports completion; a
 * parallel task is started and then polls on its own. Serial tasks start and poll on a dedicated
 * HandlerThread, and parallel tasks poll on a single-thread scheduler. Advancing after a serial
 * task is posted back to the main looper. The list passed in is held by reference and shrunk in
 * place, so it must be mutable. When it empties, release is posted to the main thread and ends
 * both worker threads.
 */
package com.tornenor.module_umi.Tasks;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import updatelog.AppLoggers;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());     // 主线程的Handler，用于管理UI操作和回调
    private final Handler serialHandler;                                         // 串行任务的Handler，确保任务按顺序执行
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();         // 使用ScheduledExecutorService执行并行任务
    private List<BasicTask> tasks;                                               // 存储所有任务（串行与并行）
    private boolean isRunning = false;                                           // 标记任务是否正在执行
    /**
     * At 333 ms between polls, a task is checked about three times a second.
     */
    private long updateInterval = 333;                                           // 默认更新间隔（毫秒）
    private static final long DEFAULT_INTERVAL = 333;                            // 默认更新间隔（毫秒）

    public TaskExecutor() {
        // 初始化串行任务线程
        HandlerThread serialThread = new HandlerThread("UMISerialTask");
        // The thread must be started before getLooper, which waits until its looper exists.
        serialThread.start();
        serialHandler = new Handler(serialThread.getLooper());
    }
    
    /**
     * 直接释放资源
     */
    public void stopAndReleaseResources() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskExecutor stopAndReleaseResources.");
        stopAllTasks();
    }

    /**
     * 任务完成后，在主线程上释放资源
     */
    public void delayRemove() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskExecutor delayRemove.");
        // Posting defers release until the current main-thread work is done, so the
        // executeNextTask call that found the list empty returns first.
        mainHandler.post(this::stopAndReleaseResources);
    }


    /**
     * 顺序执行所有任务
     * @param tasks 任务列表
     */
    public synchronized void executeTasks(List<BasicTask> tasks) {
        // A second call while a list is running is logged and dropped; its tasks are never queued.
        if (isRunning) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "TaskExecutor Tasks are already running.");
            return;
        }
        isRunning = true;
        // Not copied: executeNextTask removes finished entries from index 0 of the caller's list.
        this.tasks = tasks;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskExecutor Starting to execute tasks.");
        executeNextTask();
    }

    /**
     * 停止所有任务并释放资源
     */
    private synchronized void stopAllTasks() {
        if (isRunning) {
            isRunning = false;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskExecutor All tasks stopped and resources released.");
        }

        // 释放串行线程
        serialHandler.getLooper().quitSafely();

        // 释放调度器线程
        scheduler.shutdownNow();
    }


    /**
     * 执行下一个任务
     */
    private synchronized void executeNextTask() {
        if (!tasks.isEmpty()) {
            BasicTask task = tasks.get(0);
            switch (task.getTaskType()) {
                case SERIAL:
                    // A serial task stays at the head of the list; it is removed only after it
                    // finishes or fails to start.
                    executeSerialTask(task);
                    break;
                case PARALLEL:
                    executeParallelTask(task);
                    // A parallel task is removed at once, and the next step is posted rather than
                    // called directly. For example, with [PARALLEL A, SERIAL B], A starts and is
                    // removed, then B begins on a later main-loop pass.
                    tasks.remove(0);
                    mainHandler.post(this::executeNextTask);
                    break;
            }
        } else {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskExecutor All tasks have been executed.");
            delayRemove();
        }
    }

    /**
     * 执行串行任务
     *
     * @param task 串行任务
     */
    private void executeSerialTask(BasicTask task) {
        // start() runs on the serial thread, not on the caller's thread.
        serialHandler.post(() -> {

            if (task.start()) {
                // 使用 post 逐次检查任务状态
                serialHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked before updateStatus. When an update sets completion,
                        // the next pass, one interval later, advances the queue.
                        if (task.isTaskCompletedOrError()) {
                            mainHandler.post(() -> {
                                // Removal and advancing happen on the main thread, in the same
                                // order as for a failed start.
                                tasks.remove(0);
                                executeNextTask();
                            });
                        } else {
                            task.updateStatus();
                            // 延迟检查，根据更新间隔执行下一次检查
                            serialHandler.postDelayed(this, updateInterval);
                        }
                    }
                });
            } else {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "TaskExecutor Failed to start serial task: " + task.getErrorMessage());
                // A failed start skips the task without polling it.
                mainHandler.post(() -> {
                    tasks.remove(0);
                    executeNextTask();
                });
            }
        });
    }

    /**
     * 执行并行任务
     * @param task 并行任务
     */
    private void executeParallelTask(BasicTask task) {
        if (task.start()) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskExecutor Parallel task started: " + task);

            // 使用 final 局部变量来持有 ScheduledFuture 对象
            final ScheduledFuture<?>[] futures = new ScheduledFuture<?>[1];

            futures[0] = scheduler.scheduleWithFixedDelay(() -> {
                try {
                    if (task.isTaskCompletedOrError()) {
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "TaskExecutor Parallel task completed or error: " + task);
                        if (futures[0] != null) {
                            // cancel(false) does not interrupt a pass already running; it only
                            // stops later ones.
                            futures[0].cancel(false);
                        }
                    } else {
                        task.updateStatus();
                    }
                } catch (Exception e) {
                    // Any exception from the task is logged and ends that task's polling.
                    AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "TaskExecutor Exception occurred in parallel task: " + e.getMessage());
                    if (futures[0] != null) {
                        futures[0].cancel(false);
                    }
                }
            }, 0, updateInterval, TimeUnit.MILLISECONDS);
        } else {
            // 任务的移除与后续任务的调度由 executeNextTask 统一处理
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "TaskExecutor Failed to start parallel task: " + task.getErrorMessage());
        }
    }
}
