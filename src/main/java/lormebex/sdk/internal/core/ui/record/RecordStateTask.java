/*
 * run matches the controller's timers, pulse animation and indicators to dialog.recordState. It
 * does nothing until the controller is ready, and it can be rerun for the same state.
 */
package lormebex.sdk.internal.core.ui.record;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import lormebex.sdk.internal.core.common.task.TaskHandle;
import psr.media.record.core.config.AppSettings;

/**
 * Shows the float dialog's record state in its views: INIT the plain button, RECORDING the pulsing
 * button with the elapsed time, ENCODING the progress ring, PREVIEW the red dot.
 */
public final class RecordStateTask implements Runnable {
    public final FloatRecordDialog dialog;

    public RecordStateTask(FloatRecordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        RecordDialogController c = dialog.controller;
        if (!c.ready) {
            return;
        }
        FloatRecordDialog.RecordState state = dialog.recordState;
        c.encodingProgress.setVisibility(state == FloatRecordDialog.RecordState.ENCODING ? View.VISIBLE : View.GONE);
        if (state == FloatRecordDialog.RecordState.RECORDING) {
            // startTime survives reruns and PREVIEW, so the elapsed time counts from the first
            // start; any other state resets it to 0.
            if (c.startTime == 0) {
                c.startTime = System.currentTimeMillis();
            }
            c.tempMillis = -1;
            c.tickCount = 0;
            c.timerText = null;
            // Both timers are cancelled before rescheduling, so a rerun replaces the previous
            // ones. The throttled timer ticks every AppSettings intervalMs, 1000 ms by default,
            // and the time callback ticks every second.
            TaskHandle.cancel(c.timerTask);
            c.cancelTimer();
            c.timerTask = TaskHandle.schedule(new ThrottledCallback(c, 2), AppSettings.instance.intervalMs);
            c.timerHandle = TaskHandle.schedule(new RecordTimeCallback(c), 1000);
            // Alpha runs from 1 to 0.3 over 800 ms and back, forever, giving a 1.6 s pulse.
            c.pulseAnimator = ObjectAnimator.ofFloat(c.startIcon, "alpha", 1f, 0.3f);
            c.pulseAnimator.setDuration(800);
            c.pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            c.pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            c.pulseAnimator.start();
        } else {
            c.cancelTimer();
            TaskHandle.cancel(c.timerTask);
            c.stopPulse();
            if (state != FloatRecordDialog.RecordState.PREVIEW) {
                c.startTime = 0;
            }
            // INIT hides the status area, while ENCODING only shows the progress ring set above.
            if (state == FloatRecordDialog.RecordState.INIT) {
                c.setStatusVisible(false);
                c.updateStatusIcon(false);
            } else if (state == FloatRecordDialog.RecordState.PREVIEW) {
                c.redDotView.setVisibility(View.VISIBLE);
            }
        }
    }
}
