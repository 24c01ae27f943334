/*
 * Runs a looper thread that owns an EGL context and a SurfaceTexture. Frames written into the
 * static surface arrive in an external texture, and ScreenFrameListener draws them through a
 * FrameFilter into the output encoder surface. Callers construct ScreenCapture and call
 * startAndAwait so that the handler exists. They then send message 2 to prepare, 3 to release the
 * GL objects and 4 to quit the looper. Completion of prepare is signalled on the static syncLock,
 * and the static surface and frameInterval are shared by all instances.
 */
package app.media.codec;

import psr.media.record.core.config.FeatureSwitch;
import app.gl.EglCore;
import app.gl.OffscreenSurface;
import app.gl.TextureDrawer;
import app.gl.TextureProgram;
import app.gl.WindowSurface;
import sdk.screen.recorder.service.RecordService;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.lang.ref.WeakReference;

/**
 * <p>
 * Thread to get screen data and draw it into the output surface.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture {

    /**
     * Notified once per prepare message, whether it succeeded or returned early, so a thread
     * waiting for preparation is woken either way; notify wakes only one waiter.
     */
    public static final Object syncLock = new Object(); // 同步锁
    /**
     * Input surface backed by the capture SurfaceTexture; it is set by the prepare message and
     * released and nulled by the release message.
     */
    public static Surface surface;
    public static int frameInterval = 30; // Frame interval in microseconds, recomputed in the constructor
    public ScreenCaptureThread captureThread;


    public static class ScreenCaptureThread extends Thread {
        /**
         * Guards ready; run notifies it once the handler exists, which is what startAndAwait waits
         * for.
         */
        public final Object lock = new Object();
        public ScreenCaptureHandler handler;
        public volatile boolean ready = false;
        public Surface outputSurface;
        public EglCore eglCore;
        public OffscreenSurface offscreenSurface;
        public TextureDrawer drawer;
        public int width;
        public int height;
        public WindowSurface windowSurface;
        public SurfaceTexture surfaceTexture;
        public int textureId;

        public final float[] texMatrix = new float[16];
        public FrameFilter scaler;
        /**
         * Microsecond time of the last frame that was drawn; 0 means none yet, so the first frame
         * is always drawn.
         */
        public long lastFrameTimeUs = 0;
        public final AudioEncoderBase.AudioEncoderCallback callback;

        /**
         * Throws instead of blocking when the looper is not running, so call it only after
         * startAndAwait returns and before the shutdown message is handled.
         */
        public ScreenCaptureHandler getHandler() {
            synchronized (lock) {
                // Don't return handler until the thread has initialized.
                if (!ready) {
                    throw new RuntimeException("not ready");
                }
            }
            return handler;
        }

        @Override
        public void run() {
            LogUtil.i("PSR GetScreenData", "GetScreenDataThread start");
            // The looper and handler are created on this thread, so every message, and every GL
            // call made from a message, runs on the thread that makes the EGL context current.
            Looper.prepare();
            handler = new ScreenCaptureHandler(this);
            LogUtil.i("PSR GetScreenData", "thread ready");
            synchronized (lock) {
                ready = true;
                lock.notify();
            }
            Looper.loop();
            // After quit, ready is cleared under the lock so that getHandler fails instead of
            // returning a handler whose looper has stopped.
            synchronized (lock) {
                ready = false;
                handler = null;
            }
            LogUtil.i("PSR GetScreenData", "looper quit");
        }

        public static class ScreenCaptureHandler extends Handler {
            /**
             * A weak reference, so queued messages do not keep the thread object alive; messages
             * arriving after it is collected are dropped with a warning.
             */
            public WeakReference<ScreenCaptureThread> threadRef;

            public ScreenCaptureHandler(ScreenCaptureThread thread) {
                threadRef = new WeakReference<>(thread);
            }

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                ScreenCaptureThread thread = threadRef.get();
                if (thread == null) {
                    LogUtil.w("PSR GetScreenData", "handleMessage:z weak ref is null");
                    return;
                }
                switch (what) {
                    case 2:
                        try {
                            try {
                                thread.eglCore = new EglCore(null, 1);
                                thread.offscreenSurface = new OffscreenSurface(thread.eglCore, thread.width, thread.height);
                            } catch (Exception e) {
                                ((RecordService.RecordCallback) thread.callback).onEglInitFailed();
                                LogUtil.e("PSR GetScreenData", "new OffscreenSurface Exception" + e.getMessage());
                                return;
                            }
                            thread.offscreenSurface.makeCurrent();
                            thread.drawer = new TextureDrawer(new TextureProgram(TextureProgram.TextureProgramType.TEXTURE_EXT));
                            thread.textureId = thread.drawer.createTextureObject();
                            // The SurfaceTexture feeds the external texture created above; because
                            // it is created on this looper thread, its frame callbacks are
                            // delivered here.
                            thread.surfaceTexture = new SurfaceTexture(thread.textureId);
                            thread.surfaceTexture.setDefaultBufferSize(thread.width, thread.height);
                            thread.surfaceTexture.setOnFrameAvailableListener(new ScreenFrameListener(thread));
                            // Frames written into this static surface end up in textureId; a new
                            // surface replaces it on each prepare.
                            surface = new Surface(thread.surfaceTexture);
                            try {
                                thread.windowSurface = new WindowSurface(thread.eglCore, thread.outputSurface, false);
                                thread.scaler = new FrameFilter(thread.width, thread.height);
                            } catch (Exception e) {
                                ((RecordService.RecordCallback) thread.callback).onPrepareFailed();
                                LogUtil.e("PSR GetScreenData", "new WindowSurface Exception" + e.getMessage());
                                return;
                            }
                            ((RecordService.RecordCallback) thread.callback).onPrepared();
                        } finally {
                            // Wake up whoever waits on syncLock for the preparation to finish
                            synchronized (syncLock) {
                                try {
                                    syncLock.notify();
                                } catch (Exception e) {
                                    LogUtil.e("PSR GetScreenData", "syncLock error" + e.getMessage());
                                }
                            }
                        }
                        break;
                    // Consumers are released before producers, with eglCore last. Nulling
                    // surfaceTexture makes any late frame callback return early, and textureId is
                    // set to -1 before the drawer is released.
                    case 3:
                        LogUtil.i("PSR GetScreenData", "release");
                        if (thread.scaler != null) {
                            thread.scaler.release();
                            thread.scaler = null;
                        }
                        if (thread.windowSurface != null) {
                            thread.windowSurface.release();
                            thread.windowSurface = null;
                        }
                        if (surface != null) {
                            surface.release();
                            surface = null;
                        }
                        if (thread.surfaceTexture != null) {
                            thread.surfaceTexture.release();
                            thread.surfaceTexture = null;
                        }
                        thread.textureId = -1;
                        if (thread.drawer != null) {
                            thread.drawer.release(true);
                            thread.drawer = null;
                        }
                        if (thread.offscreenSurface != null) {
                            thread.offscreenSurface.release();
                            thread.offscreenSurface = null;
                        }
                        if (thread.eglCore != null) {
                            thread.eglCore.release();
                            thread.eglCore = null;
                        }
                        break;
                    // Quitting the looper ends run(), which then clears ready and handler;
                    // messages still queued behind this one are not handled.
                    case 4:
                        LogUtil.i("PSR GetScreenData", "shutdown");
                        Looper looper = Looper.myLooper();
                        looper.quit();
                        break;
                    default:
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }

        public ScreenCaptureThread(MediaProjection mp, int width, int height, int density,
                                   Surface outputSurface, AudioEncoderBase.AudioEncoderCallback callback) {
            this.callback = callback;
            this.width = width;
            this.height = height;
            this.outputSurface = outputSurface;
        }
    }

    /**
     * Starts the thread and blocks until run has created the handler. The loop rechecks ready to
     * survive spurious wakeups, and interrupts are ignored so it keeps waiting. Calling it twice
     * throws from Thread.start.
     */
    public void startAndAwait() {
        if (captureThread != null) {
            captureThread.setName("GR-GetDataThread");
            captureThread.start();
            synchronized (captureThread.lock) {
                while (!captureThread.ready) {
                    try {
                        captureThread.lock.wait();
                    } catch (InterruptedException e) {
                        /* not expected */
                    }
                }
            }
        }
    }

    public ScreenCapture(MediaProjection mediaProjection, int width, int height,
                  int density, Surface surface, AudioEncoderBase.AudioEncoderCallback callback) {
        captureThread = new ScreenCaptureThread(mediaProjection, width, height, density, surface,
                callback);
        // Converts frames per second into a minimum spacing in microseconds: the default 30 gives
        // 1000000 / 30 = 33333. A configured rate of 0 throws ArithmeticException here.
        frameInterval = 1000000 / FeatureSwitch.getInt(100025, 30);
    }
}
