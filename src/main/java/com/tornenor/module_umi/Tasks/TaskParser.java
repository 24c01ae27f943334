/*
 * Maps a task entry's "status" string to TaskStatus and runs the matching callback, for subclasses
 * to build on. A latch ignores every later call once FINISHED or ERROR has been handled, so an
 * instance handles one run of a task.
 */
package com.tornenor.module_umi.Tasks;

import updatelog.AppLoggers;

import org.json.JSONObject;

/**
 * 基类，用于处理任务状态的解析与状态枚举。
 */
public abstract class TaskParser {
    /**
     * Latch set by FINISHED and ERROR, and never cleared.
     */
    private boolean isFinished = false;

    /**
     * 根据状态字符串获取相应的 TaskStatus 枚举。
     * 如果状态无效，返回 ERROR。
     */
    private TaskStatus getTaskStatusFromString(String status) {
        // Linear scan over the constants. An unmatched string falls through to ERROR, which also
        // sets the latch.
        for (TaskStatus taskStatus : TaskStatus.values()) {
            if (taskStatus.getStatus().equals(status)) {
                return taskStatus;
            }
        }
        AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMITask getTaskStatusFromString Unexpected status: " + status);
        return TaskStatus.ERROR;
    }


    // 处理 ERROR 事件的方法
    public void handleError(Object message) {
        AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMITask handleError post error message");
    }

    /**
     * 解析数据并执行对应的回调。
     */
    public void parseData(JSONObject taskJson, Runnable onInit, Runnable onProcessing, Runnable onFinished, Runnable onAbort) {
        if (isFinished) {
            return;
        }
        try {
            // A missing "status" throws here; the exception is logged below, no callback runs and
            // the latch is unchanged.
            String status = taskJson.getString("status");

            TaskStatus taskStatus = getTaskStatusFromString(status);
            switch (taskStatus) {
                case INIT:
                    onInit.run();
                    break;

                case PROCESSING:
                    onProcessing.run();
                    break;

                case FINISHED:
                    onFinished.run();
                    // The latch is set only after the callback returns. If onFinished throws, a
                    // later call sees FINISHED again.
                    isFinished = true;
                    break;
                
                case PENDING:
                // PENDING and ABORT both run onAbort.
                case ABORT:
                    onAbort.run();
                    break;
                    
                case ERROR:
                    isFinished = true;
                    Object message = taskJson.opt("message");
                    handleError(message);
                    break;
            }
        } catch (Exception e) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMITask parseData exception is : " + e.getMessage());
        }
    }
}
