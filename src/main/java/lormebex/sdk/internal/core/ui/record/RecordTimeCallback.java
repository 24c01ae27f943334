/*
 * Tick listener that shows the elapsed recording time in the controller's status text while the
 * dialog is RECORDING; it skips the tick in any other state.
 */
package lormebex.sdk.internal.core.ui.record;

import android.text.TextUtils;

import psr.sdk.record.core.util.SrCommon;
import psr.sdk.record.core.util.TimeFormatter;
import lormebex.sdk.internal.core.common.task.TickEvent;
import lormebex.sdk.internal.core.common.task.TickListener;

public class RecordTimeCallback implements TickListener {

    public final RecordDialogController controller;

    public RecordTimeCallback(RecordDialogController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTick(final TickEvent tickEvent) {
        // 获取状态，如果已经不在录制了，则跳过计时
        if (controller.dialog.recordState != FloatRecordDialog.RecordState.RECORDING) return false;

        String timeText;
        // The time is recomputed from startTime unless active is set and timerText is non-null.
        // For example, 3,725,000 ms gives 3725 s, and 3725 / 3600 = 1, so three fields are
        // formatted, while 59 s gives two. If the clock is behind startTime, the seconds are
        // negative and a fixed fallback text is used.
        if (!controller.active
                || (timeText = controller.timerText) == null) {
            controller.elapsedMillis = System.currentTimeMillis() - controller.startTime;
            int seconds = (int) (controller.elapsedMillis / 1000L);
            if (seconds < 0) {
                timeText = "\u672a\u77e5";
            } else {
                timeText = TimeFormatter.formatDuration(seconds, seconds / 3600 > 0 ? 3 : 2);
            }
        }
        final String snapshot = timeText;
        SrCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because the state can change between the tick
                // and this run.
                if (controller.dialog.recordState != FloatRecordDialog.RecordState.RECORDING) return;
                controller.setStatusVisible(true);
                if (!TextUtils.isEmpty(snapshot)) {
                    controller.statusText.setText(snapshot);
                    controller.updateStatusIcon(true);
                }
            }
        });
        return true;
    }
}
