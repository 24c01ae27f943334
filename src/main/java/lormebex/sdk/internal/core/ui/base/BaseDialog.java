/*
 * show rebuilds the content on every call, then attaches the container or, if it is already
 * attached, reapplies its layout params. dismiss tears down once, guarded by dismissed, which show
 * clears so the same dialog can be shown again. attached, dismissed and windowParams are the state
 * these steps share with subclasses.
 */
package lormebex.sdk.internal.core.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.rallaria.pandora.nsr.IRecorderProtocol;

/**
 * A recorder window over the game: showTask builds its content (buildContent) and puts its
 * container in a window of the activity; dismissTask or finish takes it away again. Tasks run on
 * the main thread.
 */
public abstract class BaseDialog {
    public interface DialogListener {
        void onDialogDismissed(BaseDialog dialog);
    }

    public final Context context;
    public final DialogContainer container;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public IRecorderProtocol recorderProtocol;
    public DialogListener dialogListener;
    /** Set by a subclass that has handled a step itself. */
    public boolean handled;
    public volatile boolean dismissed;
    public boolean attached;
    public int finishState;
    public WindowManager.LayoutParams windowParams;

    public final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public BaseDialog(Context context) {
        this.context = context;
        this.container = new DialogContainer(context, this);
    }

    public abstract void buildContent();

    public void postTask(Runnable task) {
        mainHandler.post(task);
    }

    public void setDialogListener(DialogListener listener) {
        dialogListener = listener;
    }

    public void show() {
        dismissed = false;
        buildContent();
        // buildContent may dismiss the dialog, and this check keeps a torn-down dialog from being
        // attached.
        if (dismissed) {
            return;
        }
        if (attached) {
            // Adding a view that is already added throws, so an attached container only gets its
            // params, such as a new position, reapplied.
            windowManager().updateViewLayout(container, getWindowParams());
        } else {
            attachView();
        }
    }

    public WindowManager windowManager() {
        // An activity's window manager binds the TYPE_APPLICATION window to that activity; other
        // contexts use the system service.
        return context instanceof Activity ? ((Activity) context).getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public WindowManager.LayoutParams getWindowParams() {
        // Built once and reused, so x, y and flags set on them persist across shows.
        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            // Makes x and y offsets from the top-left corner.
            windowParams.gravity = Gravity.TOP | Gravity.START;
        }
        return windowParams;
    }

    public void attachView() {
        if (!attached) {
            windowManager().addView(container, getWindowParams());
            attached = true;
        }
    }

    public void detachFromWindow() {
        if (attached) {
            attached = false;
            // Removal is synchronous, so the container is gone before onDialogDestroy and the
            // listener run.
            windowManager().removeViewImmediate(container);
        }
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        // Set before any step, so a dismiss reentered from these callbacks returns at once.
        dismissed = true;
        onDialogStop();
        detachFromWindow();
        onDialogDestroy();
        if (dialogListener != null) {
            dialogListener.onDialogDismissed(this);
        }
    }

    /** Ends the dialog with a state for its listener. */
    public void finish(int state) {
        // Stored first, so the listener can read it in onDialogDismissed.
        finishState = state;
        dismiss();
    }

    public void onShown() {
    }

    public void onDialogStop() {
    }

    public void onDialogDestroy() {
    }

    /** The back key closes a dialog. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The dismiss is posted rather than run here, so the key dispatch completes before the
            // window is removed. Returning true consumes the back key.
            postTask(dismissTask);
            return true;
        }
        return false;
    }
}
