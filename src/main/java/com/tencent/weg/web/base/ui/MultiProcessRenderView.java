/*
 * Hosts a full-size TextureView inside a hardware-layered FrameLayout. When the view's
 * SurfaceTexture becomes available, it wraps it in a Surface and hands it to a Callback, and it
 * forwards every touch event to that same Callback. The callback is the only shared state. It must
 * be set before the surface becomes available, and it is cleared when the view leaves the window.
 */
package com.tencent.weg.web.base.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.util.UIUtil;

/**
 * 可以跨进程渲染的 RenderView
 */
public class MultiProcessRenderView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * Receives the rendering surface and every touch event this view sees.
     */
    public interface Callback {
        /**
         * 当 Surface 创建完毕时回调
         *
         * @param surface 创建完毕的 Surface。
         */
        public void onPrepared(Surface surface);

        /**
         * The returned value becomes this view's own dispatch result, so returning true claims the
         * event.
         */
        public boolean dispatchTouchEvent(MotionEvent event);
    }

    private static final String TAG = "MultiProcessRenderView";
    private final TextureView mTextureView;
    private MultiProcessRenderView.Callback mCallback;

    public MultiProcessRenderView(Context context) {
        super(context);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        // 设置硬件加速
        setLayerType(LAYER_TYPE_HARDWARE, null);
        addView(mTextureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps the TextureView child from receiving touches.
        // dispatchTouchEvent below does not call super, so touches go to the callback instead of
        // the normal view dispatch.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a callback, including after detach, every touch is reported as unhandled.
        if (mCallback != null) {
            return mCallback.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        // 解除对 Callback 的持有
        mCallback = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        if (mCallback != null) {
            // Only a callback present at this moment gets onPrepared. A callback set later
            // receives no surface unless the texture becomes available again.
            UIUtil.runOnUiThread(() -> {
                Surface surface = new Surface(surfaceTexture);
                mCallback.onPrepared(surface);
            });
        }
        Log.e(TAG, "onSurfaceTextureAvailable");
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

    }

    /**
     * 设置回调，用于获取 Surface 和分发触摸事件
     *
     * @param callback 要设置的回调接口。
     */
    public void setCallback(MultiProcessRenderView.Callback callback) {
        mCallback = callback;
    }
}
