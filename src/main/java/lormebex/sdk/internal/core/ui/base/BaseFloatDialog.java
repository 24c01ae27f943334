package lormebex.sdk.internal.core.ui.base;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * A small window that floats over the game at a position; a locked one keeps its place.
 */
public abstract class BaseFloatDialog extends BaseDialog {
    public boolean lockPending;
    /** The last absolute position, -1,-1 while none is kept. */
    public Point savedPosition = new Point(-1, -1);

    public BaseFloatDialog(Context context) {
        super(context);
    }

    /** A floating window leaves the keys, back included, to the game below it. */
    @Override
    public WindowManager.LayoutParams getWindowParams() {
        if (windowParams == null) {
            super.getWindowParams().flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        return windowParams;
    }

    public Point getSavedPosition() {
        return savedPosition;
    }

    /** The window's place as fractions of the screen, y from the bottom as the game gives it. */
    public PointF getPosition() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new PointF(getWindowParams().x / (float) Math.max(1, metrics.widthPixels),
                1 - getWindowParams().y / (float) Math.max(1, metrics.heightPixels));
    }

    public void lockPosition() {
        lockPending = true;
    }

    /** Shows the window in its locked form. */
    public void showFloatingFeature() {
        lockPending = true;
    }

    @Override
    public void dismiss() {
        if (!dismissed) {
            savedPosition = new Point(getWindowParams().x, getWindowParams().y);
        }
        super.dismiss();
    }
}
