/*
 * Drives the UMI API through one run. start reads the task string and type set from UMITaskConfig,
 * calls api.begin and creates the unzip and update parsers. updateStatus polls api.tick, whose
 * JSON holds a "tasks" array of entries with "name" and "status". onTaskComplete calls api.end.
 * Each poll counts finished and errored entries, reports the first error per entry name and passes
 * the "unzip" and "update" entries to their parsers. When every entry is resolved, the task marks
 * itself complete, which runs onTaskComplete on the polling thread. Failed starts post the same
 * EventShouldLoadUnity event as completion.
 */
package com.tornenor.module_umi.Tasks;

import android.util.Log;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Utils.TimeUtils;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

import umi.api;
import umi.task_type;

public class UMITask extends BasicTask {
    // 任务名称
    private final String taskUnzip = "unzip";
    /**
     * These names are matched against each tick entry's "name" to choose a parser.
     */
    private final String taskUpdate = "update";

    // 用来跟踪已经汇报过的 error 任务，避免重复打点
    private final HashSet<String> reportedErrorTasks = new HashSet<>();

    // 子任务解析器
    private UnzipTaskParser unzipTaskParser;
    /**
     * Null until start succeeds; updateStatus relies on the executor polling only after start
     * returns true.
     */
    private UpdateTaskParser updateTaskParser;

    public UMITask(TaskType taskType, String taskName) {
        super(taskType, taskName);
        String umiVersion = api.version();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
            String.format(java.util.Locale.US, 
            "[UMITask] Task initialized - Type: %s, Name: %s, UMI Version: %s",
            taskType, taskName, umiVersion));
    }

    /**
     * startEpoch is set first because the failure reports compute total_cost_ms from it. A false
     * return comes only from an empty task string or a failed api.begin. The executor then drops
     * the task and never polls it, so onTaskComplete and api.end do not run.
     */
    @Override
    public boolean start() {
        // 记录并打印应用已运行时间
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("UMITask");
        // 记录启动时间
        setStartEpoch(System.currentTimeMillis());

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                String.format(Locale.US, "[UMITask] Starting task execution - Task Name: %s, Start Time: %d",
                        getTaskName(), getStartEpoch()));

        // 获取任务配置
        long configStartTime = System.currentTimeMillis();
        UMITaskConfig umiTaskConfig = UMITaskConfig.getInstance();
        String taskStr = umiTaskConfig.getTaskString();
        EnumSet<task_type> taskTypeSet = umiTaskConfig.getTaskTypeSet();
        long configDuration = System.currentTimeMillis() - configStartTime;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                String.format(Locale.US,
                        "[UMITask] Configuration loaded - Duration: %dms, Task String Length: %d, Task Types Count: %d",
                        configDuration, taskStr.length(), taskTypeSet.size()));

        // 任务字符串为空检查并及时返回
        if (taskStr.isEmpty()) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    String.format(Locale.US, "[UMITask] Task string is empty, aborting execution - Task Name: %s",
                            getTaskName()));
            // 点位：任务错误
            ReportHelper.getInstance().report("UMI_Task_Error",
                    "task_name", getTaskName(),
                    "error", "taskStr is empty");

            // 点位：任务执行 (失败)
            ReportHelper.getInstance().report("UMI_Task_Complete",
                    "total_cost_ms", System.currentTimeMillis() - getStartEpoch(),
                    "success", "false",
                    "reason", "taskStr_empty");

            // 发送EVENT
            EventBus.getInstance().post(new Event("EventShouldLoadUnity", null));
            return false;
        }

        // 记录 UMI API 初始化的开始时间
        long beginStartTime = System.currentTimeMillis();

        // 初始化 UMI-API
        boolean success = api.begin(taskTypeSet, taskStr);

        // 计算并记录 begin 调用的耗时
        long beginDuration = System.currentTimeMillis() - beginStartTime;

        // 点位：启动任务
        ReportHelper.getInstance().report("UMI_Task_Begin",
                "cost_ms", beginDuration,
                "success", String.valueOf(success));

        // This failure path reports UMI_Task_Complete with success false and still posts
        // EventShouldLoadUnity, like the empty-string path.
        if (!success) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    String.format(Locale.US,
                            "[UMITask] API initialization failed - Duration: %dms, Task Types: %s, Task String: %s",
                            beginDuration, taskTypeSet, taskStr));
            // 点位：任务执行 (失败)
            ReportHelper.getInstance().report("UMI_Task_Complete",
                    "total_cost_ms", System.currentTimeMillis() - getStartEpoch(),
                    "success", "false",
                    "reason", "api_begin_failed");
            // 发送EVENT
            EventBus.getInstance().post(new Event("EventShouldLoadUnity", null));
            return false;
        }

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                String.format(Locale.US, "[UMITask] API initialization successful - Duration: %dms", beginDuration));

        // 初始化解析器
        long parserStartTime = System.currentTimeMillis();
        // The parsers are created only after api.begin succeeds, so each successful start gets
        // fresh parser latches.
        updateTaskParser = new UpdateTaskParser();
        unzipTaskParser = new UnzipTaskParser();
        long parserDuration = System.currentTimeMillis() - parserStartTime;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                String.format(Locale.US, "[UMITask] Parsers initialized - Duration: %dms", parserDuration));

        return true;
    }

    /**
     * Counts each tick entry as finished, error or in progress. For example, entries [finished,
     * error, processing] give resolved 2 of 3 and only a progress log. A later tick with
     * [finished, error, finished] gives 3 of 3 and completes the task.
     */
    @Override
    public void updateStatus() {
        try {
            // 获取 UMI-API 返回的任务状态 JSON
            String json = api.tick();
            JSONObject jsonObject = new JSONObject(json);
            // A missing "tasks" array throws and is caught below. Completion is not set, so the
            // executor keeps polling.
            int totalTasksNum = jsonObject.getJSONArray("tasks").length();

            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    String.format(Locale.US, "[UMITask] Status update - Total Tasks: %d", totalTasksNum));

            // 统计当前已经完成的任务数
            int finishedTasksNum = 0;
            int errorTasksNum = 0;
            for (int i = 0; i < totalTasksNum; i++) {
                // 解析任务的基本信息
                JSONObject taskJsonData = jsonObject.getJSONArray("tasks").getJSONObject(i);
                String status = taskJsonData.getString("status");
                String taskName = taskJsonData.getString("name");

                // 统计任务的状态 (finished 和 error)
                if (status.equals("finished")) {
                    finishedTasksNum++;
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            String.format(Locale.US, "[UMITask] Task completed - Name: %s", taskName));
                } else if (status.equals("error")) {
                    // A missing error_code reads as -1, so the error still resolves the task.
                    int errorCode = taskJsonData.optInt("error_code", -1);
                    int progress = taskJsonData.optInt("progress", -1);
                    Object msgObj = taskJsonData.opt("message");
                    Object customObj = taskJsonData.opt("custom");
                    
                    // 仅对每个任务第一次 error 状态做点位汇报
                    if (reportedErrorTasks.add(taskName)) {
                        AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                                String.format(Locale.US,
                                        "[UMITask] Task execution error - Name: %s, Error Code: %d, Progress: %d%%, Message: %s, Custom: %s",
                                        taskName, errorCode, progress, msgObj, customObj));

                        // 点位：任务错误
                        ReportHelper.getInstance().report("UMI_Task_Error",
                                "task_name", taskName,
                                "error_code", errorCode);
                    }
                    errorTasksNum++;
                } else {
                    AppLoggers.launcher.debug(AppLoggers.launcher.cat.common,
                            String.format(Locale.US,
                                    "[UMITask] Task in progress - Name: %s, Status: %s",
                                    taskName, status));
                }

                // 解析 unzip 任务的具体数据
                if (taskName.equals(taskUnzip)) {
                    unzipTaskParser.parseUnzipData(taskJsonData);
                }

                // 解析 update 任务的具体数据
                if (taskName.equals(taskUpdate)) {
                    updateTaskParser.parseUpdateData(taskJsonData);
                }
            }

            // 判断所有任务是否都结束(finished + error)
            int resolvedTasks = finishedTasksNum + errorTasksNum;
            // A tick with an empty "tasks" array gives 0 == 0, so the task completes on that poll.
            if (resolvedTasks == totalTasksNum) {
                long totalDuration = System.currentTimeMillis() - getStartEpoch();
                if (errorTasksNum == 0) {
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            String.format(Locale.US,
                                    "[UMITask] All tasks completed successfully - Total Duration: %dms, Total Tasks: %d",
                                    totalDuration, totalTasksNum));
                } else {
                    AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                            String.format(Locale.US,
                                    "[UMITask] All tasks resolved (with %d errors) - Total Duration: %dms, Total Tasks: %d",
                                    errorTasksNum, totalDuration, totalTasksNum));
                }
                TimeUtils.getInstance().printElapsedTime("UMITask");
                // This runs onTaskComplete synchronously on the polling thread, before the
                // executor's next check sees the flag.
                setTaskCompletedOrError(true);
            }

            // 尚有任务未结束时，打印进度信息
            if (resolvedTasks < totalTasksNum) {
                long currentDuration = System.currentTimeMillis() - getStartEpoch();
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        String.format(Locale.US,
                                "[UMITask] Task execution in progress - Resolved: %d/%d (finished=%d, error=%d), Elapsed: %dms",
                                resolvedTasks, totalTasksNum, finishedTasksNum, errorTasksNum, currentDuration));
            }
        } catch (Throwable e) {

            // 点位：任务执行异常
            ReportHelper.getInstance().report("UMI_Task_Exception", 
                "error", e.getMessage());
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    String.format(Locale.US,
                            "[UMITask] Status update exception - Exception Type: %s, Message: %s, Stack: %s",
                            e.getClass().getSimpleName(), e.getMessage(), Log.getStackTraceString(e)));
        }
    }

    @Override
    public void onTaskComplete() {
        // Measured from the startEpoch set in start(), so the duration covers api.begin and every
        // poll.
        long totalDuration = System.currentTimeMillis() - getStartEpoch();

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                String.format(Locale.US,
                        "[UMITask] Task execution completed - Total Duration: %dms, Task Name: %s",
                        totalDuration, getTaskName()));

        // 释放 UMI-API
        api.end();
        TimeUtils.getInstance().printElapsedTime("UMITask");

        // 点位：任务执行 (成功)
        ReportHelper.getInstance().report("UMI_Task_Complete",
                "total_cost_ms", totalDuration,
                "success", "true");
        // 发送EVENT 通知完工
        EventBus.getInstance().post(new Event("EventShouldLoadUnity", null));
    }
}
