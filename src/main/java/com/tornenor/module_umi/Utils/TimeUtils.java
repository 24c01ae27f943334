package com.tornenor.module_umi.Utils;

import android.util.Log;

import updatelog.AppLoggers;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for tracking and printing elapsed time for app-launch related tasks.
 *
 * <p>This class allows recording of app start time and specific task start times,
 * and provides utility methods to calculate and log durations between them.</p>
 */
public class TimeUtils {

    private static final String TAG = TimeUtils.class.getSimpleName();
    private static TimeUtils instance;

    /**
     * Plain HashMaps; the getInstance lock guards only creation, not access to these maps.
     */
    private final Map<String, Long> stepStartTimeMap = new HashMap<>();
    /**
     * Step and task start times live in separate maps: a name recorded with recordStepStart is not
     * found by printElapsedTime, and the reverse.
     */
    private final Map<String, Long> taskStartTimeMap = new HashMap<>();
    /**
     * Stores the recorded app start time in milliseconds since epoch.
     */
    private Long appStartTime;

    private TimeUtils() {
        // Private constructor for singleton pattern.
    }

    /**
     * Calculates the difference in milliseconds between the current time and a given start time.
     * This is a static helper for measuring duration from a captured timepoint.
     *
     * @param startMs Start time in milliseconds (typically from {@link #nowMs()}).
     * @return Duration in milliseconds.
     */
    public static long diffMs(long startMs) {
        // Wall-clock based: a clock change between start and now can make the result jump or go
        // negative.
        return nowMs() - startMs;
    }

    /**
     * Returns the singleton instance of {@link TimeUtils}.
     *
     * @return The singleton instance.
     */
    public static synchronized TimeUtils getInstance() {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }

    /**
     * Returns the current system time in milliseconds since epoch.
     * Provided as a convenience wrapper over {@link System#currentTimeMillis()}.
     *
     * @return Current time in milliseconds.
     */
    public static long nowMs() {
        return System.currentTimeMillis();
    }

    /**
     * Retrieves the recorded app start time.
     *
     * @return The app start time in milliseconds, or {@code null} if not recorded.
     */
    public Long getAppStartTime() {
        return appStartTime;
    }


    /**
     * Prints the elapsed time for a specific task based on its recorded start time.
     *
     * @param taskName The name of the task to calculate elapsed time for.
     * @return The elapsed time in milliseconds, or -1 if the task was not found.
     */
    public long printElapsedTime(String taskName) {
        // Task start times come only from recordAndPrintAppElapsedTime; names must match exactly.
        Long startTime = taskStartTimeMap.get(taskName);
        if (startTime == null) {
            Log.e(TAG, "No task found with task name: " + taskName);
            return -1;
        }
        long spendTime = System.currentTimeMillis() - startTime;
        // %-25s pads the name to 25 characters and %8d right-aligns the duration, so task lines
        // form columns in the log.
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, String.format("---> [Task:%-25s] ---- %-10s %8d ms", taskName, "spendTime", spendTime));
        return spendTime;
    }

    /**
     * Prints the time elapsed since the given step was recorded.
     *
     * @param taskName The name of the step recorded with {@link #recordStepStart(String)}.
     * @param stepName Extra label appended to the log line.
     */
    public void printStepTime(String taskName, String stepName) {
        // Keyed by taskName only; stepName just labels the line, so several steps can be measured
        // from one start time.
        Long startTime = stepStartTimeMap.get(taskName);
        if (startTime == null) {
            Log.e(TAG, "No step found with step name: " + taskName);
            return;
        }
        long currentTime = System.currentTimeMillis();
        long stepTime = currentTime - startTime;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, String.format("---> [Step:%-25s] ---- %-10s %8d ms [%s]", taskName, "duration", stepTime, stepName));
    }

    /**
     * Records and prints the time difference from the recorded app start time to now for a specific task.
     *
     * @param taskName The name of the task for which elapsed time from app start is to be measured.
     */
    public void recordAndPrintAppElapsedTime(String taskName) {
        long currentTime = System.currentTimeMillis();
        // Stored even when the app start time is missing, so printElapsedTime still works for this
        // task; a repeated name overwrites its earlier start.
        taskStartTimeMap.put(taskName, currentTime);

        Long startTime = appStartTime;
        if (startTime == null) {
            Log.e(TAG, "App start time not recorded.");
            return;
        }
        long elapsedTime = currentTime - startTime;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, String.format("---> [Task:%-25s] ---- %-10s %8d ms after app launch", taskName, "start at", elapsedTime));
    }

    /**
     * Records the start time of the app in milliseconds.
     */
    public void recordAppStartTime() {
        // A second call overwrites the value; later app-relative times count from the new value.
        appStartTime = System.currentTimeMillis();
    }

    /**
     * Records the start time for a specific step.
     *
     * @param taskName The name of the step to record start time for.
     */
    public void recordStepStart(String taskName) {
        stepStartTimeMap.put(taskName, System.currentTimeMillis());
    }
}
