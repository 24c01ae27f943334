package com.calteza.module_launcher.Utils;

import android.util.Log;

import bq.hok;

import java.util.HashMap;
import java.util.Map;

public class TimeUtils {
    private static final String TAG = "TimeUtils";

    private static TimeUtils instance;
    private final Map<String, Long> taskStartTimeMap = new HashMap<>();
    private Long appStartTime;

    private TimeUtils() {
        // Private constructor to prevent instantiation
    }

    /**
     * Only creation of the instance is guarded; the map and start-time fields are plain fields.
     */
    public static synchronized TimeUtils getInstance() {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }

    // Get the current system timestamp in milliseconds
    public static long nowMs() {
        return System.currentTimeMillis();
    }

    // Calculate the time difference between the current time and a given start timestamp
    public static long diffMs(long startStamp) {
        return nowMs() - startStamp;
    }

    // Record the application start time
    public void recordAppStartTime() {
        appStartTime = nowMs();
    }

    /**
     * Record and print the elapsed time since the app start.
     *
     * @param taskName The name of the task to record.
     */
    public void recordAndPrintAppElapsedTime(String taskName) {
        long currentTime = nowMs();
        // The task start is stored before the app-start check, so printElapsedTime still works
        // when recordAppStartTime was never called.
        taskStartTimeMap.put(taskName, currentTime);

        if (appStartTime == null) {
            Log.e(TAG, "App start time not recorded.");
            return;
        }

        // Wall-clock milliseconds: an app start at 1000 and a current time of 1350 give 350.
        long elapsedTime = currentTime - appStartTime;
        String formattedOutput = String.format("---> Task name: %-25s ---- start at  %6d ms after app launch.", taskName, elapsedTime);
        hok.launcher.info(hok.launcher.cat.common, formattedOutput);
    }

    /**
     * Print the elapsed time since the task started.
     *
     * @param taskName The name of the task to calculate elapsed time for.
     */
    public void printElapsedTime(String taskName) {
        // A repeated task name overwrites its start, so timing counts from the latest
        // recordAndPrintAppElapsedTime call.
        Long startTime = taskStartTimeMap.get(taskName);
        if (startTime == null) {
            Log.e(TAG, "No task found with task name: " + taskName);
            return;
        }

        long currentTime = nowMs();
        long elapsedTime = currentTime - startTime;
        String formattedOutput = String.format("---> Task name: %-25s ---- spendTime %6d ms", taskName, elapsedTime);
        hok.launcher.info(hok.launcher.cat.common, formattedOutput);
    }
}
