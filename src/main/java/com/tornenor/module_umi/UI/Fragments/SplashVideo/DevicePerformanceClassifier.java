package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Sorts the device into a performance level by its memory and processor count; the splash video's
 * quality and timeouts follow it. The first classification is cached for the process.
 */
public class DevicePerformanceClassifier {
    public enum PerformanceLevel { HIGH, MEDIUM, LOW }

    private static final long GB = 1024L * 1024L * 1024L;
    private static volatile PerformanceLevel cachedLevel;

    public static PerformanceLevel getClassification(Context context) {
        PerformanceLevel level = cachedLevel;
        if (level != null) {
            return level;
        }
        long totalMem = 0;
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            totalMem = info.totalMem;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        if (totalMem >= 6 * GB && cores >= 8) {
            level = PerformanceLevel.HIGH;
        } else if (totalMem >= 3 * GB && cores >= 4) {
            level = PerformanceLevel.MEDIUM;
        } else {
            level = PerformanceLevel.LOW;
        }
        cachedLevel = level;
        return level;
    }

    /** The level classified so far, or null before the first classification. */
    public static PerformanceLevel getCachedLevel() {
        return cachedLevel;
    }

    /** 2 (high quality) on a HIGH device, else 1 (standard). */
    public static int getVideoTier(Context context) {
        return getClassification(context) == PerformanceLevel.HIGH ? 2 : 1;
    }
}
