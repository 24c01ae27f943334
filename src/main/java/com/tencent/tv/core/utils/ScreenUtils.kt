/*
 * Puts Android windows and views into immersive full-screen mode. The view overload acts only when
 * DeviceUtils.hasVirtualBar returns true. It applies the hide flags, then registers a listener
 * that applies them again whenever the system UI visibility changes, so the bars hide again after
 * the user brings them back. The Window overload forwards to the decor view. fullScreen works
 * separately: it sets the window fullscreen flag and, above Android 8.1, also sets a display
 * cutout mode and a stable, fullscreen layout.
 */
package com.tencent.tv.core.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.tencent.tv.core.log.TVLog
import unnamed.LayoutParamsUtils

object ScreenUtils {
    private const val TAG = "ScreenUtils"

    fun setHideBottomBar(context: Context, window: Window?) {
        if (window != null) {
            setHideBottomBar(context, window.decorView)
        } else {
            TVLog.e(TAG, "window is null")
        }
    }

    /**
     * 设置 view 的沉浸栏
     */
    fun setHideBottomBar(context: Context, view: View) {
        try {
            // Returning here leaves the view unchanged and installs no listener.
            if (!DeviceUtils.hasVirtualBar(context)) {
                return
            }
            hideBottomBar(view)
            val onSystemUiVisibilityChangeListener =
                View.OnSystemUiVisibilityChangeListener { visibility ->
                    TVLog.i(TAG, "onSystemUiVisibilityChange visibility = $visibility")
                    hideBottomBar(view)
                }
            // This replaces any listener already set on the view, because a view holds only one
            // such listener.
            view.setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener)
        } catch (e: Exception) {
            TVLog.e(TAG, "onSystemUiVisibilityChange initHideBottomBar error : ${e.message}")
        }
    }

    private fun hideBottomBar(view: View) {
        try {
            // Assigning the value replaces every other system UI flag on the view.
            // IMMERSIVE_STICKY makes bars that are swiped in hide themselves again.
            view.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } catch (e: Exception) {
            TVLog.e(TAG, "onSystemUiVisibilityChange setHideBottomBar error : ${e.message}")
        }
    }

    fun fullScreen(activity: Activity) {
        // When the window is null, the call does nothing.
        activity.window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                val lp = window.attributes
                LayoutParamsUtils.setLayoutInDisplayCutoutMode(lp, 1)
                // Assigning the edited attributes back is what makes the window apply the cutout
                // mode.
                window.attributes = lp
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE //保持布局状态
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) //activity全屏显示，状态栏会被activity状态栏覆盖

            }
        }
    }
}
