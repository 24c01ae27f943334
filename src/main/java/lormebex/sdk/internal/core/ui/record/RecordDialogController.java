/*
 * Handles taps and holds the shared UI state for the floating record dialog. FloatRecordDialog
 * creates one controller, fills its view fields in buildContent and reads them in its handler.
 * RecordTimeCallback and ThrottledCallback update active, tickCount and the status text through
 * it. onClick switches on the dialog's recordState: INIT opens the preview dialog, RECORDING stops
 * the recording and moves to ENCODING, and PREVIEW asks the listener to hide the float.
 */
package lormebex.sdk.internal.core.ui.record;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaria.pandora.srp.ui.component.ProgressWheel;
import com.rallaria.pandora.srp.ui.component.RoundProgressView;
import com.rallaria.pandora.srp.util.RecordControllerActivity;

import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;
import app.psr.util.PsrUtils;
import psr.media.record.core.ui.RecordDialogManager;
import lormebex.sdk.internal.core.ui.base.BaseDialog;
import psr.sdk.record.core.util.SrCommon;
import lormebex.sdk.internal.core.common.task.TaskHandle;

public class RecordDialogController implements View.OnClickListener {

    /**
     * Set by ThrottledCallback on every interval-th tick. While it is true and timerText is set,
     * RecordTimeCallback shows timerText instead of recomputing the time; volatile makes each
     * write visible to the thread that reads it.
     */
    public volatile boolean active;
    public ImageView redDotView;
    public TextView statusText;
    public ImageView startIcon;
    public RelativeLayout recordLayout;
    public ProgressWheel progressWheel;
    public RoundProgressView encodingProgress;
    public boolean ready;
    public boolean hidden;
    public long timeoutMillis;

    public RecordListener listener;
    public Context context;
    public FloatRecordDialog dialog;

    public long startTime;
    /** When the game paused during a recording, -1 while no pause is pending. */
    public long tempMillis = -1L;
    /**
     * Milliseconds since startTime, recomputed by RecordTimeCallback on ticks that do not reuse
     * timerText.
     */
    public long elapsedMillis;

    public String timerText;

    public TaskHandle timerTask;
    public int tickCount;

    public TaskHandle timerHandle;
    public ObjectAnimator pulseAnimator;

    public RecordDialogController(FloatRecordDialog dialog, Context context, RecordDialogController.RecordListener listener) {
        this.ready = false;
        this.hidden = false;
        this.active = false;
        this.elapsedMillis = 0L;
        this.timeoutMillis = -1L;
        this.tickCount = 0;
        this.context = context;
        this.dialog = dialog;
        this.listener = listener;
        AppSettings.instance.setIntervalMs(2 * 1000);
    }

    @Override
    public void onClick(View v) {
        // Disabled for 500 ms; the delayed Runnable re-enables it.
        v.setEnabled(false);
        // 防止快速重复点击
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);

        // The id is resolved by name on each tap; only taps on the record layout change state.
        int mRecordLayoutId = PsrUtils.getIdResourceId(context, "record_layout");
        if (v.getId() == mRecordLayoutId) {
            switch (dialog.recordState) {
                case INIT: {
                    // The float is dismissed before the preview dialog is shown.
                    RecordDialogManager.getInstance().dismissFloat();
                    // Preview
                    RecordDialogManager manager = RecordDialogManager.getInstance();
                    Context context = this.context;
                    BaseDialog previewDialog = manager.previewDialog;
                    // An existing preview that is not dismissed is shown again. Otherwise a new
                    // one is created and given the manager's listener and recorder protocol before
                    // its show task is posted.
                    if (previewDialog != null && !previewDialog.dismissed) {
                        previewDialog.postTask(previewDialog.showTask);
                    } else {
                        manager.previewDialog = new RecordPreviewDialog(context);
                        manager.previewDialog.setDialogListener(manager.dialogListener);
                        manager.previewDialog.recorderProtocol = RecordDialogManager.recordManager;
                        BaseDialog newDialog = manager.previewDialog;
                        newDialog.postTask(newDialog.showTask);
                    }
                    break;
                }
                case RECORDING:
                    // The elapsed-time timer and the start-icon pulse are stopped before recording
                    // ends.
                    TaskHandle.cancel(timerHandle);
                    stopPulse();

                    if (null != listener) {
                        // Feature switch 100023 decides whether stopping goes through
                        // RecordControllerActivity or directly through stopRecord.
                        if (FeatureSwitch.isEnabled(100023, false)) {
                            RecordControllerActivity.start(103, listener.getContext());
                        } else {
                            RecordDialogManager.recordManager.stopRecord(14);
                        }
                        FloatRecordDialog floatDialog = RecordDialogManager.getInstance().floatDialog;
                        if (floatDialog != null) {
                            // From here on, taps fall into the ENCODING case and do nothing until
                            // a status event moves the state on.
                            floatDialog.recordState = FloatRecordDialog.RecordState.ENCODING;
                            SrCommon.runOnMainThread(new RecordStateTask(floatDialog));
                        }
                    }
                    break;
                case PREVIEW:
                    if (null != listener) listener.onHideFloatMode();
                    break;
                case ENCODING:
                default:
                    break;
            }
        }
    }

    /**
     * Static setter that returns the stored value, used by ThrottledCallback.
     */
    public static boolean setActive(RecordDialogController controller, boolean newVal) {
        controller.active = newVal;
        return newVal;
    }

    public final void updateStatusIcon(boolean visible) {
        int resourceId;
        if (visible) {
            // A resource id of 0 clears the left drawable, so passing false removes the red dot
            // icon beside the status text.
            resourceId = PsrUtils.getDrawableResId(context, "psr_reddot_bg");
        } else {
            resourceId = 0;
        }
        statusText.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
    }

    public final void stopPulse() {
        if (null != pulseAnimator) {
            // Repeats are zeroed before cancel and end, and the alpha is reset to 1 so the icon is
            // not left part-faded at wherever the pulse stopped.
            pulseAnimator.setRepeatCount(0);
            pulseAnimator.cancel();
            pulseAnimator.end();
            startIcon.setAlpha(1.0F);
        }
    }

    public final void cancelTimer() {
        if (timerHandle != null) {
            TaskHandle.cancel(timerHandle);
        }
    }

    public void setStatusVisible(boolean visible) {
        if (statusText != null) {
            statusText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Implemented by the owner of the dialog, which supplies the context for
     * RecordControllerActivity and hides the float when asked.
     */
    public interface RecordListener {
        Context getContext();

        // 通知Manager关闭Float
        void onHideFloatMode();
    }
}
