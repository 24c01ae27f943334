/*
 * Draws frames of an externally rendered texture into an encoder input surface on a dedicated
 * thread, using either OpenGL ES or VulkanRTSdk as selected by feature switch 103202. The recorder
 * constructor configures the Vulkan side and clears the static commandQueue. It also creates
 * RenderTextureThread but does not start it; once started, that thread takes commands from the
 * queue in run() and dispatches them to prepare, renderFrame and releaseResources. All GL objects
 * are created, used and released from that one thread, so the context made current in prepare is
 * the one used for drawing.
 */
package app.media.codec;

import psr.media.record.core.config.FeatureSwitch;
import app.gl.EglCore;
import app.gl.OffscreenSurface;
import app.gl.TextureDrawer;
import app.gl.TextureProgram;
import app.gl.WindowSurface;
import sdk.screen.recorder.service.RecordService;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.sdk.VulkanRTSdk;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class RenderTextureRecorder extends CaptureBase {
    /**
     * Static and shared by every recorder and thread; the constructor clears it so that commands
     * left from an earlier session are not replayed.
     */
    public final static LinkedBlockingQueue<Long> commandQueue = new LinkedBlockingQueue<>();
    /**
     * Static so the thread can reach it; each new recorder overwrites it, and prepare casts it to
     * RecordService.RecordCallback, so it must be that type.
     */
    public static AudioEncoderBase.AudioEncoderCallback callback;
    public RenderTextureThread renderThread;
    public boolean useVulkan = false;
    public long mTextureId = 0L;

    public RenderTextureRecorder(int width, int height, Surface surface,
        AudioEncoderBase.AudioEncoderCallback callback) {
        RenderTextureRecorder.callback = callback;
        renderThread = new RenderTextureThread(width,height, surface);
        mTextureId = FeatureSwitch.getLong(102202, 0L);
        LogUtil.i("PSR GetRenderTextureData", "===========mTextureId:" + mTextureId);
        commandQueue.clear();
        // Value 11 selects Vulkan; RenderTextureThread reads the same switch itself, so both sides
        // agree only if the switch does not change in between.
        if (FeatureSwitch.getInt(103202, 10) == 11) {
            useVulkan = true;
            VulkanRTSdk.getInstance().SetCodecSurface(surface);
            int TexWidth = FeatureSwitch.getInt(103204, 0);
            int TexHeight = FeatureSwitch.getInt(103205, 0);
            // The image is registered only when the id and both sizes are non-zero; with the 0
            // defaults it is skipped and the values are only logged.
            if ((mTextureId != 0) && (TexWidth != 0) && (TexHeight != 0)) {
                VulkanRTSdk.getInstance().SetRTVkImage(mTextureId, TexWidth, TexHeight);
            } else {
                LogUtil.i("PSR GetRenderTextureData", "TextureId:" + mTextureId + " texWidth:" + TexWidth + " texHeight:" + TexHeight);
            }
        }
    }

    public static class RenderTextureThread extends Thread {
        public final float[] texMatrix = new float[16];
        public EglCore eglCore;
        public OffscreenSurface offscreenSurface;
        public TextureDrawer drawer;
        public WindowSurface windowSurface;
        public Surface surface;
        public int width;
        public int height;
        public boolean useVulkan;

        public RenderTextureThread(int width,int height, Surface surface) {
            this.width = width;
            this.height = height;
            this.surface = surface;
            Matrix.setIdentityM(texMatrix, 0);
            useVulkan = FeatureSwitch.getInt(103202, 10) == 11;
        }

        public void prepare() {
            if (useVulkan) {
                try {
                    // A false Init stops recording and reports status 1003 to the service and to
                    // any OnRecordListener, and onPrepared is not called.
                    if(!VulkanRTSdk.getInstance().Init())
                    {
                        RecordService.RecordCallback recordCallback =
                                (RecordService.RecordCallback) RenderTextureRecorder.callback;
                        LogUtil.i("PSR RecordService", "RenderTexture not set correct,check setCaptureTexture");
                        RecordService.dispatchStatus(recordCallback.getService(), 1003, new Object[0]);
                        recordCallback.getService().stopRecording();
                        OnRecordListener listener = RecordService.recordListener;
                        if (listener != null) {
                            listener.onRecordResult(1, 1003, "CreateVulkanDisplayFail");
                        }
                        return;
                    }
                } catch (Exception e) {
                    ((RecordService.RecordCallback) RenderTextureRecorder.callback).onPrepareFailed();
                    return;
                }
                ((RecordService.RecordCallback) RenderTextureRecorder.callback).onPrepared();
            } else if (eglCore == null) {
                try {
                    EGLContext sharedContext = (EGLContext) FeatureSwitch.values
                            .get(102201);
                    eglCore = new EglCore(sharedContext, 3);
                    offscreenSurface = new OffscreenSurface(eglCore, width, height);
                } catch (Exception e) {
                    ((RecordService.RecordCallback) RenderTextureRecorder.callback).onEglInitFailed();
                    LogUtil.e("PSR GetRenderTextureData", e.getMessage());
                    return;
                }
                try {
                    // The offscreen surface is made current first so that createDrawer builds its
                    // program in this context before the window surface exists.
                    offscreenSurface.makeCurrent();
                    drawer = createDrawer();
                    windowSurface = new WindowSurface(eglCore, surface, false);
                } catch (Exception e) {
                    ((RecordService.RecordCallback) RenderTextureRecorder.callback).onPrepareFailed();
                    return;
                }
                ((RecordService.RecordCallback) RenderTextureRecorder.callback).onPrepared();
            }
        }

        /**
         * In the GL path, ids of zero or below are skipped and the id is narrowed to int; the
         * Vulkan path ignores the id and renders its registered image.
         */
        public void renderFrame(long textureId) {
            if(useVulkan)
            {
                VulkanRTSdk.getInstance().Render();
            }else {
                if (textureId > 0) {
                    try {
                        if (windowSurface != null) {
                            windowSurface.makeCurrent();
                            GLES20.glViewport(0, 0, width, height);
                            drawer.drawFrame((int) textureId, texMatrix);
                            // The frame is stamped with the time the command is handled, not when
                            // the texture was produced; errors are logged so that one bad frame
                            // does not end the loop.
                            windowSurface.setPresentationTime(System.nanoTime());
                            windowSurface.swapBuffers();
                        }
                    } catch (Exception e) {
                        LogUtil.e("PSR GetRenderTextureData", e.getMessage());
                    }
                }
            }
        }

        /**
         * Returns the existing drawer if set; otherwise three switches choose one of eight
         * programs. Buffer type 17 picks the BGRA family, data type 12 picks the plain variant and
         * any other value the gamma-correction one, and flipMode picks the YFLIP variant. With the
         * defaults 12, false and 16, the result is TEXTURE_2D.
         */
        public TextureDrawer createDrawer() {
            if (drawer != null) {
                return drawer;
            }
            int dataType = FeatureSwitch.getInt(103206, 12);
            boolean flipMode = FeatureSwitch.getBoolean(103207, false);
            TextureProgram.TextureProgramType type;
            int bufferType = FeatureSwitch.getInt(103208, 16);
            if (bufferType == 17) {
                if (dataType == 12) {
                    type = flipMode ? TextureProgram.TextureProgramType.TEXTURE_2D_BGRA_YFLIP : TextureProgram.TextureProgramType.TEXTURE_2D_BGRA;
                } else {
                    type = flipMode ? TextureProgram.TextureProgramType.TEXTURE_2D_BGRA_GAMMA_CORRECTION_YFLIP : TextureProgram.TextureProgramType.TEXTURE_2D_BGRA_GAMMA_CORRECTION;
                }
            } else {
                if (dataType == 12) {
                    type = flipMode ? TextureProgram.TextureProgramType.TEXTURE_2D_YFLIP : TextureProgram.TextureProgramType.TEXTURE_2D;
                } else {
                    type = flipMode ? TextureProgram.TextureProgramType.TEXTURE_2D_GAMMA_CORRECTION_YFLIP : TextureProgram.TextureProgramType.TEXTURE_2D_GAMMA_CORRECTION;
                }
            }
            return new TextureDrawer(new TextureProgram(type));
        }

        /**
         * Surfaces and drawer are released before the eglCore they were created from; nulling each
         * field makes a second release harmless.
         */
        public void releaseResources() {
            if(useVulkan)
            {
                VulkanRTSdk.getInstance().CleanUp();
            }
            else{
                if (windowSurface != null) {
                    windowSurface.release();
                    windowSurface = null;
                }
                if (offscreenSurface != null) {
                    offscreenSurface.release();
                    offscreenSurface = null;
                }
                if (drawer != null) {
                    drawer.release(true);
                    drawer = null;
                }
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
            }
        }

        @Override
        public void run() {
            LogUtil.i("PSR GetRenderTextureData", "GetRenderTextureDataThread start");
            try {
                // -1: prepare, -2: release, -3: quit, anything else: texture id to render
                while (true) {
                    long timestamp = commandQueue.take();
                    if (timestamp == -1L) {
                        prepare();
                    } else if (timestamp == -2L) {
                        releaseResources();
                    } else if (timestamp == -3L) {
                        return;
                    } else {
                        renderFrame(timestamp);
                    }
                }
            } catch (InterruptedException e) {
                // Interruption ends the thread like a quit command; resources stay allocated
                // unless a release command ran first.
                LogUtil.i("PSR GetRenderTextureData", "Error:" + e.getMessage());
            }
        }
    }
}
