package psr.media.record.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.util.log.LogUtil;

import lormebex.sdk.internal.core.event.BusEvent;
import lormebex.sdk.internal.core.event.BusListener;
import lormebex.sdk.internal.core.event.EventBus;
import lormebex.sdk.internal.core.ui.base.BaseDialog;
import lormebex.sdk.internal.core.ui.base.DialogShowTask;
import lormebex.sdk.internal.core.ui.record.FloatRecordDialog;
import lormebex.sdk.internal.core.ui.record.RecordDialogController;
import lormebex.sdk.internal.core.ui.record.RecordPreviewDialog;
import lormebex.sdk.internal.core.ui.record.RecordStateTask;
import psr.media.record.core.config.AppSettings;
import psr.media.record.core.ui.dialog.FloatBubbleDialog;
import psr.sdk.record.core.util.SrCommon;

/**
 * The recorder's windows: the float record button, its bubble and the preview dialog. It shows
 * and closes them, brings the float button back when the preview closes, and moves the button to
 * RECORDING when the recording starts (status 1002) or back to INIT when it fails (1003).
 */
public final class RecordDialogManager implements RecordDialogController.RecordListener,
        BaseDialog.DialogListener {
    private static RecordDialogManager instance;
    public static IRecorderProtocol recordManager;

    public FloatRecordDialog floatDialog;
    public FloatBubbleDialog bubbleDialog;
    public BaseDialog previewDialog;
    public final BaseDialog.DialogListener dialogListener = this;
    public boolean controlUI;
    public boolean positionLocked;
    public Activity activity;

    private final BusListener statusListener = new BusListener() {
        @Override
        public void onEvent(BusEvent event) {
            final FloatRecordDialog dialog = floatDialog;
            if (dialog == null) {
                return;
            }
            dialog.recordState = event.code == 1002 ? FloatRecordDialog.RecordState.RECORDING
                    : FloatRecordDialog.RecordState.INIT;
            SrCommon.runOnMainThread(new RecordStateTask(dialog));
        }
    };

    private RecordDialogManager() {
        EventBus.register(statusListener, "RecordStatus", 1002, 1003);
    }

    public static synchronized RecordDialogManager getInstance() {
        if (instance == null) {
            instance = new RecordDialogManager();
        }
        return instance;
    }

    /** Shows the float record button; x and y (0..1, y from the bottom) move it unless negative. */
    public void showDialog(Activity activity, boolean controlUI, float x, float y) {
        this.activity = activity;
        this.controlUI = controlUI;
        if (x >= 0 && y >= 0) {
            AppSettings.values.put("x", String.valueOf(x));
            AppSettings.values.put("y", String.valueOf(y));
        }
        if (floatDialog == null || floatDialog.dismissed) {
            floatDialog = new FloatRecordDialog(activity, this);
            floatDialog.recorderProtocol = recordManager;
            floatDialog.floatShown = true;
        }
        floatDialog.postTask(floatDialog.showTask);
        floatDialog.postTask(new DialogShowTask(floatDialog, true));
    }

    /** Closes every recorder window; true when one was open. */
    public boolean closeDialog() {
        boolean closed = false;
        for (BaseDialog dialog : new BaseDialog[] {floatDialog, bubbleDialog, previewDialog}) {
            if (dialog != null && !dialog.dismissed) {
                dialog.setDialogListener(null);
                dismissNow(dialog);
                closed = true;
            }
        }
        return closed;
    }

    public void dismissFloat() {
        if (floatDialog != null) {
            dismissNow(floatDialog);
        }
    }

    private static void dismissNow(BaseDialog dialog) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dialog.dismiss();
        } else {
            dialog.postTask(dialog.dismissTask);
        }
    }

    /** The debug console: every log line of the recorder is written. */
    public void openConsole(Context context) {
        LogUtil.setTraceLevel(Log.VERBOSE);
        LogUtil.i("PSR SrpUIManager", "console opened");
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onHideFloatMode() {
        dismissFloat();
        if (previewDialog == null || previewDialog.dismissed) {
            previewDialog = new RecordPreviewDialog(activity);
            previewDialog.setDialogListener(dialogListener);
            previewDialog.recorderProtocol = recordManager;
        }
        previewDialog.postTask(previewDialog.showTask);
    }

    /**
     * The preview has closed: the float button comes back in the state of the one the preview
     * replaced, which a recording started from the preview has moved to RECORDING. While it
     * records, it doesn't report itself shown: that report (1005) ends a recording.
     */
    @Override
    public void onDialogDismissed(BaseDialog dialog) {
        if (dialog == previewDialog && activity != null) {
            FloatRecordDialog.RecordState state = floatDialog == null ? FloatRecordDialog.RecordState.INIT
                    : floatDialog.recordState;
            showDialog(activity, controlUI, -1, -1);
            floatDialog.recordState = state;
            floatDialog.floatShown = state != FloatRecordDialog.RecordState.RECORDING;
            floatDialog.postTask(new RecordStateTask(floatDialog));
        }
    }
}
