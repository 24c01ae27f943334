/*
 * Turns Android's callback-based PixelCopy into blocking calls that return the copy's result code.
 * Each request overload issues the copy under this object's lock, with this object as the
 * listener. It then waits in getResultLocked until onPixelCopyFinished stores the code and
 * notifies, or until 250 ms pass. Requests on one instance run one at a time because they share
 * the lock and mStatus.
 */
package com.tencent.weg.web.api.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@androidx.annotation.RequiresApi(api = Build.VERSION_CODES.N)
public class SynchronousPixelCopy implements PixelCopy.OnPixelCopyFinishedListener {

    /**
     * Completion callbacks go to a background looper started once per class load, so they can
     * arrive while the requesting thread is blocked in wait. Nothing here ever quits that looper's
     * thread.
     */
    private static final Handler sHandler;
    /**
     * Holds the latest result code; -1 means no callback has arrived for the current request.
     */
    private int mStatus = -1;

    static {
        HandlerThread sHandlerThread = new HandlerThread("PixelCopyHelper");
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    /**
     * The caller must hold this object's monitor. Because the request is issued under the lock,
     * the callback cannot run notify() before wait() releases it. A timeout returns normally with
     * an mStatus of -1, as it is reset for each request; only interruption throws.
     */
    private int getResultLocked() {
        mStatus = -1;
        try {
            wait(250);
        } catch (InterruptedException e) {
            throw new IllegalStateException("PixelCopy request didn't complete within 250ms");
        }
        return mStatus;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        // Because this block needs the lock, the store and notify can only happen after the
        // requester has entered wait and released it.
        synchronized (this) {
            mStatus = copyResult;
            notify();
        }
    }

    public int request(@NonNull Surface src, @NonNull Bitmap dest) {
        synchronized (this) {
            PixelCopy.request(src, dest, this, sHandler);
            return getResultLocked();
        }
    }

    @androidx.annotation.RequiresApi(api = Build.VERSION_CODES.N)
    public int request(@NonNull Surface srcSurface, @Nullable Rect srcRect, @NonNull Bitmap dest) {
        synchronized (this) {
            PixelCopy.request(srcSurface, srcRect, dest, this, sHandler);
            return getResultLocked();
        }
    }

    public int request(@NonNull SurfaceView source, @NonNull Bitmap dest) {
        synchronized (this) {

            PixelCopy.request(source, dest, this, sHandler);

            return getResultLocked();
        }
    }

    @androidx.annotation.RequiresApi(api = Build.VERSION_CODES.N)
    public int request(@NonNull SurfaceView source, @Nullable Rect srcRect, @NonNull Bitmap dest) {
        synchronized (this) {

            PixelCopy.request(source, srcRect, dest, this, sHandler);

            return getResultLocked();
        }
    }

    /**
     * The Window overloads need API 26 (O), above the class-wide requirement of API 24 (N).
     */
    @androidx.annotation.RequiresApi(api = Build.VERSION_CODES.O)
    public int request(@NonNull Window source, @NonNull Bitmap dest) {
        synchronized (this) {

            PixelCopy.request(source, dest, this, sHandler);

            return getResultLocked();
        }
    }

    @androidx.annotation.RequiresApi(api = Build.VERSION_CODES.O)
    public int request(@NonNull Window source, @Nullable Rect srcRect, @NonNull Bitmap dest) {
        synchronized (this) {
            PixelCopy.request(source, srcRect, dest, this, sHandler);

            return getResultLocked();
        }
    }

}
