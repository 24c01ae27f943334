/*
 * Runs a dedicated Looper thread that owns an EGL context and the GPU objects used to draw frames
 * from an internal SurfaceTexture onto a window surface built on the caller's Surface. The caller
 * constructs SurfaceDataSource and starts its thread, and may call getHandler only after run has
 * marked the thread ready. The init message builds the EGL core, an offscreen surface made
 * current, a texture drawer, the SurfaceTexture with its Surface and frame listener, then the
 * window surface and a FrameFilter, and reports the outcome through the callback cast to
 * RecordCallback. The release message frees those objects, and the terminate message quits the
 * looper.
 */
package app.media.codec;

import sdk.screen.recorder.service.RecordService.RecordCallback;
import psr.media.record.core.config.FeatureSwitch;
import app.gl.EglCore;
import app.gl.OffscreenSurface;
import app.gl.TextureDrawer;
import app.gl.TextureProgram;
import app.gl.TextureProgram.TextureProgramType;
import app.gl.WindowSurface;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 数据源绘制初始化工具类
 */
@TargetApi(21)
public class SurfaceDataSource {
    private static final String TAG = "PSR GetSurfaceData";
    /**
     * Notified in a finally block when the init message finishes, so a thread waiting for setup
     * wakes whether setup succeeded or failed.
     */
    public static final Object syncLock = new Object();
    public final SurfaceDataThread thread;
    // frame interval in microseconds, recomputed from the configured frame rate on construction
    public static int frameIntervalUs = 30;

    public SurfaceDataSource(final int width, final int height, final Surface surface,
                             final AudioEncoderBase.AudioEncoderCallback callback) {
        // Only constructs the thread; nothing runs until the caller starts it.
        thread = new SurfaceDataThread(width, height, surface, callback);
        // Static, so each new instance overwrites it for all; with the default rate of 30 it
        // becomes 1000000 / 30 = 33333, and integer division drops the remainder.
        frameIntervalUs = 1000000 / FeatureSwitch.getInt(100025, 30);
    }

    /**
     * 专用线程:
     */
    public static class SurfaceDataThread extends Thread {

        public final int width, height;

        /**
         * These objects are set by MSG_INIT and cleared to null by MSG_RELEASE.
         */
        public EglCore eglCore;

        public WindowSurface windowSurface;
        public TextureDrawer drawer;
        public FrameFilter imageFilter;
        public OffscreenSurface offscreenSurface;
        public int textureId;
        public SurfaceTexture surfaceTexture;

        public SurfaceDataHandler handler;
        /**
         * Guards the ready flag; run notifies on it once the handler exists.
         */
        public final Object lock = new Object();
        public volatile boolean ready = false;

        public Surface surface;
        public final Surface sourceSurface;
        public final AudioEncoderBase.AudioEncoderCallback callback;

        public final float[] transformMatrix = new float[16];
        public long frameTimestamp = 0;

        public SurfaceDataThread(final int width, final int height, final Surface sourceSurface,
                                 final AudioEncoderBase.AudioEncoderCallback callback) {
            this.width = width;
            this.height = height;
            this.sourceSurface = sourceSurface;
            this.callback = callback;
        }

        /**
         * Throws until run has created the handler, and throws again after the looper quits and
         * run clears it.
         */
        public SurfaceDataHandler getHandler() {
            synchronized (lock) {
                if (!ready) {
                    throw new RuntimeException("not ready");
                }
            }
            return handler;
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "GetSurfaceDataThread start");
            // The Looper must exist before the handler is created, because a Handler binds to the
            // looper of the thread that constructs it.
            Looper.prepare();
            handler = new SurfaceDataHandler(this);
            LogUtil.i(TAG, "thread ready");
            // ready is set after the handler is assigned, so a caller that sees ready also sees
            // the handler.
            synchronized (lock) {
                ready = true;
                lock.notify();
            }
            // Blocks here, processing messages, until MSG_TERMINATE quits the looper.
            Looper.loop();
            // After the loop quits, the thread marks itself not ready, so getHandler throws
            // instead of returning a dead handler.
            synchronized (lock) {
                ready = false;
                handler = null;
            }
        }

        public static class SurfaceDataHandler extends Handler {

            private static final int MSG_INIT = 0x02;
            private static final int MSG_RELEASE = 0x03;
            private static final int MSG_TERMINATE = 0x04;

            /**
             * A weak reference lets the thread be collected; messages that arrive after that are
             * logged and dropped.
             */
            public final WeakReference<SurfaceDataThread> owner;

            public SurfaceDataHandler(final SurfaceDataThread thread) {
                owner = new WeakReference<SurfaceDataThread>(thread);
            }

            @Override
            public void handleMessage(final Message msg) {
                final int what = msg.what;
                final SurfaceDataThread thread = owner.get();
                if (thread == null) {
                    LogUtil.w(TAG, "handleMessage:z weak ref is null");
                    return;
                }

                switch (what) {
                    case MSG_INIT:
                        try {
                            try {
                                // If the EGL core or the offscreen surface cannot be made, the
                                // callback is told and init stops, while the finally block still
                                // notifies syncLock.
                                thread.eglCore = new EglCore(null, 1);
                                thread.offscreenSurface = new OffscreenSurface(thread.eglCore,
                                        thread.width, thread.height);
                            } catch (Exception e) {
                                ((RecordCallback) thread.callback).onOffscreenSurfaceError();
                                LogUtil.e(TAG, "new OffscreenSurface Exception" + e.getMessage());
                                return;
                            }
                            // The offscreen surface is made current so the drawer and texture
                            // below are created in this EGL context.
                            thread.offscreenSurface.makeCurrent();

                            // A feature value of 12, which is also the default, selects the plain
                            // external-texture program; any other value selects the
                            // gamma-correction variant.
                            if (FeatureSwitch.getInt(103206, 12) == 12) {
                                thread.drawer = new TextureDrawer(
                                        new TextureProgram(TextureProgramType.TEXTURE_EXT));
                            } else {
                                thread.drawer = new TextureDrawer(new TextureProgram(
                                        TextureProgramType.TEXTURE_EXT_GAMMA_CORRECTION));
                            }

                            // The SurfaceTexture is backed by the drawer's texture and sized to
                            // the thread's width and height, and the Surface wrapping it is where
                            // producers write frames.
                            thread.textureId = thread.drawer.createTextureObject();
                            thread.surfaceTexture = new SurfaceTexture(thread.textureId);
                            thread.surfaceTexture.setDefaultBufferSize(thread.width,
                                    thread.height);
                            // Set the frame listener for the SurfaceTexture
                            thread.surfaceTexture.setOnFrameAvailableListener(
                                    new SurfaceFrameListener(thread));
                            thread.surface = new Surface(thread.surfaceTexture);
                            try {
                                // If this fails, the objects created above stay in place for
                                // MSG_RELEASE to free.
                                thread.windowSurface = new WindowSurface(thread.eglCore,
                                        thread.sourceSurface, false);
                                thread.imageFilter = new FrameFilter(thread.width, thread.height);
                            } catch (Exception e) {
                                ((RecordCallback) thread.callback).onWindowSurfaceError();
                                LogUtil.e(TAG, "new WindowSurface Exception" + e.getMessage());
                                return;
                            }
                            ((RecordCallback) thread.callback).onSurfaceReady();
                        } finally {
                            synchronized (syncLock) {
                                try {
                                    // Wakes one thread waiting on syncLock.
                                    syncLock.notify();
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "syncLock error" + e.getMessage());
                                }
                            }
                        }
                        break;

                    case MSG_RELEASE:
                        LogUtil.i(TAG, "release");
                        // Frees the objects and ends with the EGL core; each field is nulled, so
                        // the null checks cover a repeated release or a partial init.
                        if (thread.imageFilter != null) {
                            thread.imageFilter.release();
                            thread.imageFilter = null;
                        }
                        if (thread.windowSurface != null) {
                            thread.windowSurface.release();
                            thread.windowSurface = null;
                        }
                        if (thread.surface != null) {
                            thread.surface.release();
                            thread.surface = null;
                        }
                        if (thread.surfaceTexture != null) {
                            thread.surfaceTexture.release();
                            thread.surfaceTexture = null;
                        }
                        // -1 marks that no texture is held.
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

                    case MSG_TERMINATE:
                        LogUtil.i(TAG, "shutdown");
                        // Quitting ends Looper.loop in run, which then clears ready and the
                        // handler.
                        Looper.myLooper().quit();
                        break;
                    default:
                        // Any other message code is rejected with an exception on this thread.
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}
