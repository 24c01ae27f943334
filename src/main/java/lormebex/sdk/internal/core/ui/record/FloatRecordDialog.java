/*
 * Shows the floating record button and keeps it in step with the recording state. buildContent
 * inflates a layout found by name, positions the window, and hands the found views to a
 * RecordDialogController; that controller reads and writes this dialog's recordState. A
 * main-looper handler applies UI updates by message code: 0 sets the ring progress, 1 sets and
 * stores the red dot, and 2 polls the status text. An event-bus listener is registered in the
 * constructor and unregistered in onDialogDestroy. It moves recordState to PREVIEW or INIT and
 * applies the change through RecordStateTask.
 */
package lormebex.sdk.internal.core.ui.record;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.ui.component.ProgressWheel;
import com.rallaria.pandora.srp.ui.component.RoundProgressView;
import com.rallaria.pandora.srp.util.log.LogUtil;

import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;
import psr.media.record.core.config.RedDotStore;
import lormebex.sdk.internal.core.event.BusEvent;
import lormebex.sdk.internal.core.event.BusListener;
import lormebex.sdk.internal.core.event.EventBus;
import lormebex.sdk.internal.core.event.EventRequest;
import app.psr.util.PsrUtils;
import lormebex.sdk.internal.core.ui.base.BaseFloatDialog;
import lormebex.sdk.internal.core.ui.base.DialogContainer;
import psr.sdk.record.core.util.SrCommon;
import psr.sdk.record.core.util.ValueParser;
import lormebex.sdk.internal.core.common.task.TaskHandle;

public class FloatRecordDialog extends BaseFloatDialog {

    public RecordDialogController controller;

    // RecordDialogController 需要用到
    public RecordState recordState = RecordState.INIT;
    public RecordState pendingState = RecordState.INIT;

    public String logTag = "PSR RecordDialog";

    /**
     * Static, so the red dot state is shared by every dialog instance; the handler's message 1
     * writes it through setRedDot.
     */
    public static boolean redDotVisible = false;

    /**
     * Counts status polls handled by message 2; once it reaches 3, the status text is hidden and
     * polling stops.
     */
    public int pollCount = 0;

    /**
     * When true, onShown reports result 1005 to the recorder protocol.
     */
    public boolean floatShown = false;

    /**
     * Returns the value it stored, so a caller can set the flag and use the result in one
     * expression.
     */
    public static boolean setRedDot(boolean newVal) {
        redDotVisible = newVal;
        return newVal;
    }

    /**
     * Bound to the main looper, so every view change in handleMessage runs on the UI thread,
     * whichever thread sent the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 更新录制过程中进度条进度
                case 0: {
                    // obj must be an Integer, because the cast unboxes it. A value of 360 or more
                    // hides the wheel, while 180, for example, shows it with progress 180.
                    int progress_val = (int) msg.obj;
                    LogUtil.i(logTag, "progress =" + progress_val);
                    ProgressWheel progressWheel = controller.progressWheel;
                    if (progressWheel != null) {
                        if (progress_val >= 360) {
                            progressWheel.setVisibility(View.GONE);
                        } else {
                            progressWheel.setVisibility(View.VISIBLE);
                            controller.progressWheel.setProgress(progress_val);
                        }
                    }
                    break;
                }
                // 更新红点显示状态
                case 1: {
                    // obj must be a Boolean; the new value is shown on the view when one is bound
                    // and is stored either way.
                    boolean redDot = (boolean) msg.obj;
                    LogUtil.i(logTag, "redDot =" + redDot);
                    FloatRecordDialog.setRedDot(redDot);
                    ImageView redDotView = controller.redDotView;
                    if (redDotView != null) {
                        redDotView.setVisibility(FloatRecordDialog.redDotVisible ? View.VISIBLE : View.GONE);
                    }
                    // save red dot status
                    RedDotStore.instance.setFloatDialogRedDot(FloatRecordDialog.redDotVisible);
                    break;
                }
                // 轮询显示状态文字，最多 3 次
                case 2: {
                    // Each pass shows the text if it is hidden and re-posts itself after 1000 ms.
                    // Starting from pollCount 0, passes 0 to 2 keep it shown and the fourth pass,
                    // about 3 s after the first, hides it.
                    if (controller.statusText != null) {
                        if (pollCount >= 3) {
                            controller.setStatusVisible(false);
                        } else {
                            if (controller.statusText.getVisibility() != View.VISIBLE) {
                                controller.setStatusVisible(true);
                            }
                            pollCount++;
                            handler.sendEmptyMessageDelayed(2, 1000L);
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void buildContent() {
        handled = true;
        Context context = this.context;
        // The layout is resolved by name at run time; with no context set, the id is 0.
        int layoutId = (context == null) ? 0
                : context.getResources().getIdentifier(
                        "psr_layout_float_record",
                        "layout",
                        context.getPackageName());
        DialogContainer container = this.container;
        // Cleared first so that calling buildContent again replaces the layout instead of stacking
        // a second copy.
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(layoutId, container);
        attachView();

        // Ratios come from settings, and the y value is already flipped by getWindowPositionRatio.
        PointF windowPosRatio = getWindowPositionRatio();
        Point windowPosition = getSavedPosition();
        float x = windowPosRatio.x;
        float y = windowPosRatio.y;
        WindowManager windowManager = (WindowManager) controller.context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = controller.dialog.getWindowParams();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // A saved position with either coordinate at -1 counts as absent, so the ratio settings
        // decide the position instead.
        if (windowPosition.x != -1 && windowPosition.y != -1) {
            // 使用保存的绝对位置
            if (windowPosition.equals(0, 0)) {
                params.x = 0;
                params.y = 0;
            } else {
                params.x = windowPosition.x;
                params.y = windowPosition.y;
            }
        } else {
            // 0~1 之间按屏幕比例计算，大于 1 视为绝对位置
            if (x < 0.0F) {
                params.x = 0;
            } else if (x <= 1.0F) {
                // Centers the container on the ratio point; for example, a width of 1080, x of 0.5
                // and a measured width of 200 give 540 - 100 = 440. Results below 0 are clamped to
                // 0.
                params.x = (int) (metrics.widthPixels * x - controller.dialog.container.getMeasuredWidth() / 2);
                if (params.x < 0) {
                    params.x = 0;
                }
            } else {
                params.x = (int) x;
            }
            // A negative y pins the window to the bottom edge, at the screen height minus the
            // container height.
            if (y < 0.0F) {
                params.y = metrics.heightPixels - controller.dialog.container.getMeasuredHeight();
            } else if (y <= 1.0F) {
                // For example, a height of 2000, y of 0.75 and a measured height of 100 give 1500
                // - 50 = 1450.
                params.y = (int) (metrics.heightPixels * y - controller.dialog.container.getMeasuredHeight() / 2);
                if (params.y < 0) {
                    params.y = 0;
                }
            } else {
                params.y = (int) y;
            }
        }
        if (FeatureSwitch.isEnabled(100005, false)) {
            showFloatingFeature();
        }

        // Views are looked up by id name; findViewById gives null for a name missing from the
        // layout, and the handler's null checks allow for that.
        controller.recordLayout = (RelativeLayout) container.findViewById(
                PsrUtils.getIdResourceId(controller.context, "record_layout"));
        // The controller is the click listener, so taps on the record layout reach
        // RecordDialogController.onClick.
        controller.recordLayout.setOnClickListener(controller);
        controller.progressWheel = (ProgressWheel) container.findViewById(
                PsrUtils.getIdResourceId(controller.context, "pb_progress"));
        controller.startIcon = (ImageView) container.findViewById(
                PsrUtils.getIdResourceId(controller.context, "img_record_start"));
        controller.redDotView = (ImageView) container.findViewById(
                PsrUtils.getIdResourceId(controller.context, "red_dot"));
        controller.encodingProgress = (RoundProgressView) container.findViewById(
                PsrUtils.getIdResourceId(controller.context, "record_encoding_progress_bar"));
        controller.statusText = (TextView) container.findViewById(
                PsrUtils.getIdResourceId(controller.context, "txt_status"));
        // Set only after every view field is bound.
        controller.ready = true;
    }

    /**
     * Missing or unparsable settings fall back to 0. Because y is returned as 1 minus the stored
     * value, a stored 0.25 places the center at 75% of the screen height. A stored value above 1
     * turns negative and pins the window to the bottom.
     */
    PointF getWindowPositionRatio() {
        String xStr = AppSettings.instance.getString("x");
        String yStr = AppSettings.instance.getString("y");
        float x = (Float) ValueParser.parseAs(xStr, 0.0f);
        float y = 1 - (Float) ValueParser.parseAs(yStr, 0.0f);
        PointF pointF = new PointF(x, y);
        return pointF;
    }

    public FloatRecordDialog(Context context, RecordDialogController.RecordListener listener) {
        super(context);
        // The controller is created before the listener is registered, so an early event 1000
        // finds controller.dialog already set to this dialog.
        controller = new RecordDialogController(this, context, listener);
        registerStatusListener();
    }

    /**
     * True while the status listener is not registered; registerStatusListener and onDialogDestroy
     * flip it, so each runs its bus call once per pairing.
     */
    public boolean listening = true;

    public final void registerStatusListener() {
        if (!listening) return;
        listening = false;
        // Subscribes only to codes 1000 and 1001 of the RecordStatus topic, the two codes
        // statusListener handles.
        EventBus.register(statusListener, "RecordStatus", 1000, 1001);
    }

    @Override
    public void onDialogDestroy() {
        super.onDialogDestroy();
        // Stops the controller's timer so it does not keep ticking after the dialog is gone.
        TaskHandle timerTask = controller.timerTask;
        if (null != timerTask) TaskHandle.cancel(timerTask);
        if (!listening) {
            listening = true;
            EventBus.unregister(statusListener, new EventRequest("RecordStatus", null), 1000, 1001);
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        if (floatShown) {
            IRecorderProtocol protocol = recorderProtocol;
            if (protocol != null) {
                protocol.dispatchResult(1, 1005, "float record dialog showed");
            }
        }
    }

    @Override
    public void onDialogStop() {
        // Stopping removes the dialog from the window; recreating it goes through buildContent
        // again.
        handled = true;
        detachFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so it never reaches the base handler and the floating
        // button stays up.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;

        return super.onKeyDown(keyCode, event);
    }

    /**
     * onClick reads this state to choose what a tap does, and status events set it to PREVIEW
     * (1000) or INIT (1001).
     */
    public enum RecordState {
        INIT,
        RECORDING,
        ENCODING, // 提供编码状态，防止未编码完成，又去启动录制
        PREVIEW // PreviewDialog is showing
    }

    public BusListener statusListener = new BusListener() {
        @Override
        public void onEvent(BusEvent event) {
            if (event == null) {
                return;
            }

            switch (event.code) {
                case 1000: {
                    // controller.dialog is this same dialog, because the constructor passed this
                    // to the controller.
                    FloatRecordDialog dialog = controller.dialog;
                    dialog.recordState = FloatRecordDialog.RecordState.PREVIEW;
                    SrCommon.runOnMainThread(new RecordStateTask(dialog));
                    Message message = Message.obtain();
                    // Message 2 starts status-text polling, which ignores obj.
                    message.what = 2;
                    message.obj = null;
                    handler.sendMessage(message);
                    break;
                }
                case 1001:
                    // A state change reaches the views only through RecordStateTask on the main
                    // thread.
                    recordState = FloatRecordDialog.RecordState.INIT;
                    SrCommon.runOnMainThread(new RecordStateTask(FloatRecordDialog.this));
                    break;
            }
        }
    };
}
