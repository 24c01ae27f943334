/*
 * Shared UI helpers built around a process-wide context set through setGlobalContext, a
 * main-thread Handler and a fixed thread pool. While that context is null, the resource and unit
 * helpers fall back to 0, an empty string or the system display metrics. The threading helpers
 * either post to the main looper or submit to the pool. viewToBitmap combines the activity lookup
 * with SynchronousPixelCopy to capture a view.
 */
package com.tencent.weg.web.api.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.view.PixelCopy;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UIUtil {
    private static final String TAG = "UIUtil";
    /**
     * Null until setGlobalContext is called; each helper in this class that reads it checks for
     * null first.
     */
    private static Context globalContext;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Pool size is twice the processor count, for example 8 threads on a 4-core device. The field
     * is public and not final, so other code can replace it.
     */
    public static ExecutorService executors = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    public UIUtil() {
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
     */
    public static int dpToPx(float dp) {
        if (null == getGlobalContext()) {
            WebLog.w(TAG, "globalContext is null");
            return 0;
        } else {
            return Math.round(dp * getGlobalContext().getResources().getDisplayMetrics().density);
        }
    }

    /**
     * Walks down the wrapper chain through getBaseContext until it finds an Activity. Reaching a
     * context that is not a ContextWrapper, or null, ends the walk and returns null.
     */
    public static Activity getActivityFromContext(Context context) {
        while(context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }

            context = ((ContextWrapper)context).getBaseContext();
        }

        return null;
    }

    public static Activity getActivityFromView(View view) {
        return null == view ? null : getActivityFromContext(view.getContext());
    }

    public static float getDimenValue(@DimenRes int dimenResId) {
        Context context = getGlobalContext();
        if (null == context) {
            WebLog.w(TAG, "globalContext is null");
            return 0.0F;
        } else {
            return context.getResources().getDimension(dimenResId);
        }
    }

    public static int getFullScreenHeight(Context context) {
        if (null == context) {
            context = getGlobalContext();
        }

        // Without any context it falls back to the system resources' metrics. With a context,
        // getRealSize reports the full display size, including the system decoration areas.
        if (null == context) {
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        } else {
            WindowManager wm = (WindowManager)context.getSystemService("window");
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            return point.y;
        }
    }

    public static int getFullScreenWidth(Context context) {
        if (null == context) {
            context = getGlobalContext();
        }

        if (null == context) {
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        } else {
            WindowManager wm = (WindowManager)context.getSystemService("window");
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            return point.x;
        }
    }

    @Nullable
    public static Context getGlobalContext() {
        return globalContext;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getString(int resId) {
        Context context = getGlobalContext();
        return null == context ? "" : context.getString(resId);
    }

    /**
     * Returns -1 for any string that Color.parseColor rejects. As a color int, -1 is opaque white,
     * so callers cannot tell that failure apart from a white input.
     */
    @ColorInt
    public static int parseColor(String colorStr) {
        try {
            return Color.parseColor(colorStr);
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Rounds to the nearest dp: 28 px at density 2.75 is about 10.18, which gives 10.
     */
    public static int pxToDp(float px) {
        if (null == getGlobalContext()) {
            WebLog.w(TAG, "globalContext is null");
            return 0;
        } else {
            return Math.round(px / getGlobalContext().getResources().getDisplayMetrics().density);
        }
    }

    /**
     * An exception thrown by the callable surfaces only when Future.get is called.
     */
    public static Future<?> runAsyncWithResult(Callable<?> callable) {
        return executors.submit(callable);
    }

    public static void runDelayOnUiThread(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * The Future returned by submit is dropped, so an exception thrown by the runnable is captured
     * there and never reported.
     */
    public static void runOnAsyncThread(Runnable runnable) {
        executors.submit(runnable);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void runOnIdleHandler(final Runnable runnable) {
        // Runs once, the next time the main message queue has no pending work; returning false
        // removes the handler after that run. getQueue needs API 23 (M).
        mHandler.getLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runnable.run();
                return false;
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs immediately and synchronously. From any other
        // thread it is posted and runs later, so callers cannot rely on it having finished when
        // this returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }

    }

    public static void setGlobalContext(Context context) {
        globalContext = context;
    }

    /**
     * Returns null on failure, including for a view with zero measured size, since createBitmap
     * throws then. From API 26 on, it copies the view's on-screen region of the activity window,
     * so overlapping content is captured. Any failure there, a copy that fails or times out too,
     * falls back to drawing the view into a new bitmap. A view with no Activity yields null.
     */
    public static Bitmap viewToBitmap(View view) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(b));
                return b;
            } else {
                Activity activity = getActivityFromView(view);
                if (null == activity) {
                    return null;
                } else {
                    try {
                        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        Rect bounds = new Rect();
                        // bounds receives the view's visible rectangle in window coordinates,
                        // which is the region the window copy reads.
                        view.getGlobalVisibleRect(bounds);
                        if ((new SynchronousPixelCopy()).request(activity.getWindow(), bounds, b) != PixelCopy.SUCCESS) {
                            throw new IllegalStateException("pixel copy failed");
                        }
                        return b;
                    } catch (Throwable ignore) {
                        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        view.draw(new Canvas(b));
                        return b;
                    }
                }
            }
        } catch (Throwable e) {
            WebLog.e(TAG, "viewToBitmap failed, e=" + e, e);
            return null;
        }
    }
}
