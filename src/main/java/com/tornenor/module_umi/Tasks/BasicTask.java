package com.tornenor.module_umi.Tasks;

import updatelog.AppLoggers;

/**
 * <p>
 * 用于定义任务基类。
 * 该基类定义了任务的基本行为和属性，子类需要实现对应的任务逻辑。
 */
public abstract class BasicTask {
    /**
     * TaskType 类型 <br>
     * 使用方法如下：<br>
     * BasicTask.TaskType taskType = BasicTask.TaskType.SERIAL;
     */
    public enum TaskType {
        /**
         * SERIAL tasks hold the TaskExecutor queue until their flag is set. PARALLEL tasks are
         * started and the queue moves on at once.
         */
        SERIAL,                 // 串行任务<br>
        PARALLEL                // 并行任务<br>
    }

    private String errorMessage;                        // 任务错误信息
    private long startEpoch;                            // 任务开始时间戳
    /**
     * Volatile so the executor's polling sees a write made from another thread.
     */
    private volatile boolean taskCompletedOrError = false; // 任务是否完成或错误
    private final String taskName;                      // 任务名称
    private final TaskType taskType;                    // 任务类型

    public BasicTask(TaskType taskType, String taskName) {
        this.taskType = taskType;
        this.taskName = taskName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getStartEpoch() {
        return startEpoch;
    }

    /**
     * 提供给外部获取 taskName 内容的方法
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * 提供给外部获取 taskType 内容的方法
     */
    public TaskType getTaskType() {
        return taskType;
    }

    public boolean isTaskCompletedOrError() {
        return taskCompletedOrError;
    }


    /**
     * 定义抽象方法：启动任务逻辑<br>
     * <p>
     * 请在子类的 {@link BasicTask#start()} 方法中实现具体的任务逻辑，例如初始化任务数据、执行任务操作等。
     */
    public abstract boolean start();

    /**
     * 定义抽象方法：执行状态更新<br>
     * <p>
     * 请在子类的 {@link BasicTask#updateStatus()} 方法中实现任务状态检查和更新逻辑，<br>
     * 用于更新任务的当前状态或进度，并根据需要标记任务是否已完成或发生错误。
     */
    public abstract void updateStatus();

    /**
     * 定义抽象方法：任务完成后的清理逻辑<br>
     * <p>
     * 请在子类的 {@link BasicTask#onTaskComplete()} 方法中实现任务完成后的资源清理逻辑，<br>
     * 例如关闭资源连接、释放内存等操作。
     */
    public abstract void onTaskComplete();


    /**
     * 供子类直接配置错误信息
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 供子类直接配置任务开始执行的时间
     */
    public void setStartEpoch(long startEpoch) {
        this.startEpoch = startEpoch;
    }

    /**
     * 供子类直接配置任务完成或错误状态
     */
    public void setTaskCompletedOrError(boolean taskCompletedOrError) {
        // Every call ends with onTaskComplete, whatever the flag value. Each call therefore runs
        // the subclass cleanup again; in UMITask that means another api.end and another completion
        // event.
        this.taskCompletedOrError = taskCompletedOrError;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BasicTask setTaskCompletedOrError with name : " + getTaskName());
        onTaskComplete();
    }
}
