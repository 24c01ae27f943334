package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.TextureView;

/**
 * Player settings and timeouts for the splash video, by device level: a slower device gets more
 * time before its first frame or its prepare counts as failed.
 */
public class MediaPlayerOptimizer {
    public static void optimize(Context context, MediaPlayer player, TextureView textureView) {
        player.setLooping(false);
        player.setScreenOnWhilePlaying(false);
        applyScalingMode(player);
        if (textureView != null) {
            textureView.setOpaque(false);
        }
    }

    public static void applyScalingMode(MediaPlayer player) {
        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    }

    public static long getFirstFrameTimeoutMs(DevicePerformanceClassifier.PerformanceLevel level) {
        if (level == DevicePerformanceClassifier.PerformanceLevel.HIGH) return 1500L;
        if (level == DevicePerformanceClassifier.PerformanceLevel.MEDIUM) return 2500L;
        return 4000L;
    }

    public static long getPrepareFastFailMs(DevicePerformanceClassifier.PerformanceLevel level) {
        if (level == DevicePerformanceClassifier.PerformanceLevel.HIGH) return 800L;
        if (level == DevicePerformanceClassifier.PerformanceLevel.MEDIUM) return 1500L;
        return 3000L;
    }
}
