/*
 * Stacks three full-size, centered ImageViews in a FrameLayout: a decoration ring, an orbit icon
 * and a center image. Once their bitmaps exist, one AnimatorSet spins the ring and the orbit icon
 * and pulses the orbit icon's scale. The bitmaps are drawn from drawables looked up by name on a
 * single-thread executor whenever a positive size is known, then handed to the UI thread with
 * post. The worker, the posted block and the lifecycle callbacks share bitmapsLoaded and
 * isCancelled. Detach cancels, frees and shuts everything down; attach recreates the executor and
 * loads again. showOrbit decides whether the animation runs once bitmaps are in place.
 */
package com.tencent.minigame_bridge

import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.cos
import kotlin.math.min

/**
 * 下载 Loading 动画 View：
 * - 装饰圆圈本身自转（旋转）
 * - 轨道图标自转，同时呼吸缩放（scaleX/Y 1.0→1.25→1.0，共 30 段关键帧）
 * - 中心手柄静态显示
 * - View 滑出屏幕（detach）后自动释放 Bitmap 内存
 */
class OrbitAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * With scale type CENTER the bitmaps are drawn at their own pixel size, so the sizes computed
     * in loadBitmapsAsync set the on-screen size of each layer.
     */
    private val ivDeco = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER }
    private val ivOrbit = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER }
    private val ivCenter = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER }

    /**
     * The linear interpolator keeps the spin speed constant, with no slowdown where each 7 s turn
     * repeats.
     */
    private val decoRotateAnim = ObjectAnimator.ofFloat(ivDeco, "rotation", 0f, 360f).apply {
        duration = 7000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    private val orbitRotateAnim = ObjectAnimator.ofFloat(ivOrbit, "rotation", 0f, 360f).apply {
        duration = 5000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    /**
     * The easing is built into the keyframe values from buildHolder (31 keyframes per axis), so
     * the interpolator stays linear and one breath lasts 3 s.
     */
    private val orbitScaleAnim = ObjectAnimator.ofPropertyValuesHolder(
        ivOrbit,
        buildHolder(30, "scaleX"),
        buildHolder(30, "scaleY")
    ).apply {
        duration = 3000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    /**
     * Every child repeats forever, so the set never ends by itself; it stops only through cancel,
     * which stops all three together.
     */
    private val orbitAnimSet = AnimatorSet().apply {
        playTogether(decoRotateAnim, orbitRotateAnim, orbitScaleAnim)
    }

    /**
     * Set only by the compareAndSet in the posted block and cleared on detach. While it is true,
     * loadBitmapsAsync returns early, so a size change does not redraw the bitmaps.
     */
    private val bitmapsLoaded = AtomicBoolean(false)
    /**
     * Set on detach and cleared on attach; the worker and the posted block check it so that work
     * finishing after detach is dropped and its bitmaps are recycled.
     */
    private val isCancelled = AtomicBoolean(false)
    /**
     * A var because shutdownNow on detach leaves the executor unusable, and onAttachedToWindow
     * replaces it.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    var showOrbit: Boolean = true
        set(value) {
            field = value
            if (value) {
                ivDeco.visibility = VISIBLE
                ivOrbit.visibility = VISIBLE
                // Before the bitmaps are loaded, this only makes the views visible; the posted
                // block in loadBitmapsAsync starts the set later if showOrbit is still true.
                if (bitmapsLoaded.get() && !orbitAnimSet.isRunning) {
                    orbitAnimSet.start()
                }
            } else {
                orbitAnimSet.cancel()
                // Cancelling leaves the icon at whatever scale it had mid-breath, so the scale is
                // reset; rotation is not. INVISIBLE keeps the views' layout space, and the center
                // image stays shown.
                ivOrbit.scaleX = 1f
                ivOrbit.scaleY = 1f
                ivDeco.visibility = INVISIBLE
                ivOrbit.visibility = INVISIBLE
            }
        }

    init {
        // Children draw in the order they are added, so the center image draws over the orbit, and
        // the orbit over the ring.
        addView(ivDeco, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(ivOrbit, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(ivCenter, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * t runs from 0 to 1 in frameCount steps, and scale = 1 + 0.25·(1 − cos 2πt)/2. With 30
     * frames: i=0 gives 1.0, i=15 gives t=0.5, cos π = −1 and scale 1.25, and i=30 gives 1.0
     * again. The array has frameCount+1 entries so both ends are included. The method reads no
     * fields, which matters because it runs while orbitScaleAnim is being initialized.
     */
    private fun buildHolder(frameCount: Int, property: String) =
        PropertyValuesHolder.ofKeyframe(
            property,
            *Array(frameCount + 1) { i ->
                val t = i / frameCount.toFloat()
                val scale = 1f + 0.25f * ((1.0 - cos(2.0 * Math.PI * t)) / 2.0).toFloat()
                Keyframe.ofFloat(t, scale)
            }
        )

    fun startOrbit() {
        showOrbit = true
    }

    fun stopOrbit() {
        showOrbit = false
    }

    /**
     * Drawables are looked up on the calling thread and drawn into bitmaps on the executor. Two
     * loads can be in flight at once; only the first posted result is applied.
     */
    private fun loadBitmapsAsync(viewSize: Int) {
        if (bitmapsLoaded.get()) return
        val density = resources.displayMetrics.density
        val pkg = context.packageName
        val res = resources
        val theme = context.theme

        // A name with no matching resource gives a null drawable, then a null bitmap, and that
        // layer shows nothing.
        val drawableOrbit = getDrawable(res, pkg, theme, "ic_orbit_spinner")
        val drawableDeco = getDrawable(res, pkg, theme, "ic_orbit_deco")
        val drawableCenter = getDrawable(res, pkg, theme, "ic_gamepad_center")
        executor.execute {
            if (isCancelled.get()) return@execute

            // For example, with density 3 and viewSize 500: orbit = min(500, 864) = 500, deco =
            // (500 × 0.8506944).toInt() = 425, and center = 144 regardless of view size.
            val orbitTargetPx = min(viewSize, (288 * density).toInt()).coerceAtLeast(1)
            val decoTargetPx = (orbitTargetPx * 0.8506944f).toInt().coerceAtLeast(1)
            val centerTargetPx = (48 * density).toInt().coerceAtLeast(1)

            // Each layer is drawn by setting the drawable's bounds to the target square and
            // drawing it onto a Canvas over a new bitmap. Any Exception yields null for that layer
            // only.
            val bOrbit: Bitmap? = drawableOrbit?.let {
                try {
                    Bitmap.createBitmap(orbitTargetPx, orbitTargetPx, Bitmap.Config.ARGB_8888).also { bm ->
                        it.setBounds(0, 0, orbitTargetPx, orbitTargetPx)
                        it.draw(Canvas(bm))
                    }
                } catch (_: Exception) {
                    null
                }
            }

            val bDeco: Bitmap? = drawableDeco?.let {
                try {
                    Bitmap.createBitmap(decoTargetPx, decoTargetPx, Bitmap.Config.ARGB_8888).also { bm ->
                        it.setBounds(0, 0, decoTargetPx, decoTargetPx)
                        it.draw(Canvas(bm))
                    }
                } catch (_: Exception) {
                    null
                }
            }

            val bCenter: Bitmap? = drawableCenter?.let {
                try {
                    Bitmap.createBitmap(centerTargetPx, centerTargetPx, Bitmap.Config.ARGB_8888).also { bm ->
                        it.setBounds(0, 0, centerTargetPx, centerTargetPx)
                        it.draw(Canvas(bm))
                    }
                } catch (_: Exception) {
                    null
                }
            }

            post {
                // This runs on the UI thread. If the view was detached meanwhile, or another load
                // has already been applied, these bitmaps are never shown and are recycled here.
                if (isCancelled.get()) {
                    bOrbit?.recycle(); bDeco?.recycle(); bCenter?.recycle()
                    return@post
                }
                if (!bitmapsLoaded.compareAndSet(false, true)) {
                    bOrbit?.recycle(); bDeco?.recycle(); bCenter?.recycle()
                    return@post
                }
                ivOrbit.setImageBitmap(bOrbit)
                ivDeco.setImageBitmap(bDeco)
                ivCenter.setImageBitmap(bCenter)
                if (showOrbit && !orbitAnimSet.isRunning) orbitAnimSet.start()
            }
        }
    }

    /**
     * Detach set isCancelled and shut the executor down, so both are reset here before any load
     * can run.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isCancelled.set(false)
        if (executor.isShutdown) executor = Executors.newSingleThreadExecutor()
        // Detach freed the bitmaps; at an unchanged size no onSizeChanged comes to load them again.
        if (width > 0 && height > 0) loadBitmapsAsync(minOf(width, height))
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isCancelled.set(true)
        // The listener is cleared before cancelling, so fadeOut's callbacks are not run and its
        // onEnd is not called.
        animate().setListener(null).cancel()
        orbitAnimSet.cancel()
        // Cleared so a later attach or onSizeChanged is allowed to load again.
        bitmapsLoaded.set(false)
        // Interrupts a running worker; anything it still posts is dropped because isCancelled is
        // already set.
        executor.shutdownNow()
        // Only bitmaps set through setImageBitmap appear as BitmapDrawable; the views are cleared
        // before recycling so they never draw a recycled bitmap.
        val oldOrbit = (ivOrbit.drawable as? BitmapDrawable)?.bitmap
        val oldDeco = (ivDeco.drawable as? BitmapDrawable)?.bitmap
        val oldCenter = (ivCenter.drawable as? BitmapDrawable)?.bitmap
        ivOrbit.setImageDrawable(null)
        ivDeco.setImageDrawable(null)
        ivCenter.setImageDrawable(null)
        oldOrbit?.recycle(); oldDeco?.recycle(); oldCenter?.recycle()
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Loads for the shorter side; zero sizes are ignored.
        if (w > 0 && h > 0) loadBitmapsAsync(minOf(w, h))
    }

    /**
     * Fades alpha to 0 and does not restore it. On end it stops the orbit animation and then calls
     * onEnd; on cancel it stops the orbit animation without calling onEnd. Both clear the
     * listener, because the view's property animator keeps it for later animate() calls.
     */
    fun fadeOut(durationMs: Long = 500, onEnd: () -> Unit = {}) {
        animate()
            .alpha(0f)
            .setDuration(durationMs)
            .setListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    orbitAnimSet.cancel()
                    this@OrbitAnimView.animate().setListener(null)
                    onEnd()
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    orbitAnimSet.cancel()
                    this@OrbitAnimView.animate().setListener(null)
                }

                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
            .start()
    }

    companion object {
        private fun getDrawable(
            res: android.content.res.Resources,
            pkg: String,
            theme: Resources.Theme,
            name: String
        ): Drawable? {
            // The lookup is by name in the app's own package; an id of 0 means no such drawable,
            // so null is returned, and found drawables are resolved with the given theme.
            val id = res.getIdentifier(name, "drawable", pkg)
            return if (id != 0) ResourcesCompat.getDrawable(res, id, theme) else null
        }
    }
}
