/*
 * Shows a 150dp panel centred on the Unity activity's root view, with a volume or brightness level
 * as a progress bar, and hides it one second after the latest update. The companion bindView looks
 * up the panel by its view tag or creates and adds it, then calls showView, so repeated calls
 * reuse one panel and restart its hide timer. unbindView posts a lookup and dismiss to the UI
 * thread. dismiss cancels any pending hide and detaches the panel from its parent. bindView
 * touches views directly, so callers must already be on the UI thread.
 */
package com.tencent.tv.core.system

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.tencent.tv.core.R
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.DeviceUtils

/**
 * 系统设置view
 */
class SystemView(context: Context, attr: AttributeSet? = null) :
    RelativeLayout(context, attr) {

    companion object {

        private const val TAG = "SystemView"

        //加上这个tag,方便提示移除提示view
        private const val VIEW_TAG = "tvSystemSetView"

        private const val HIDE_DELAY = 1000L

        /**
         * 绑定视图
         *
         * @param value
         * @param type
         */
        @JvmStatic
        fun bindView(value: Int, type: ShowType) {
            TVSDK.getUnityActivity()?.let {
                it.window?.let {
                    it.decorView.rootView?.let {
                        // The panel can only be added to a ViewGroup, so any other root ends
                        // bindView without showing anything.
                        if (it !is ViewGroup) {
                            return
                        }
                        //查找是否已经存在
                        var systemView = it.findViewWithTag<SystemView>(VIEW_TAG)
                        //不存在  添加view
                        if (systemView == null) {
                            // The tag is set right after creation so later bindView and unbindView
                            // calls find this same instance instead of stacking new panels.
                            systemView = SystemView(it.context)
                            systemView.tag = VIEW_TAG
                            val size = DeviceUtils.dip2px(it.context, 150)
                            // The 150dp size is converted to pixels, and CENTER gravity on
                            // FrameLayout params places the panel in the middle of the decor root.
                            val layoutParams = FrameLayout.LayoutParams(size, size)
                            layoutParams.gravity = Gravity.CENTER
                            it.addView(systemView, layoutParams)
                        }
                        systemView.showView(value, type)
                    }
                }
            }
        }

        /**
         * 移除view
         */
        fun unbindView(): Long {
            TVSDK.getUnityActivity()?.let {
                it.runOnUiThread {
                    try {
                        val rootView = TVSDK.getUnityActivity()?.window?.decorView?.rootView
                        if (rootView is ViewGroup) {
                            val systemView = rootView.findViewWithTag<SystemView>(VIEW_TAG)
                            systemView?.dismiss()
                        }
                    } catch (e: Throwable) {
                        TVLog.e(TAG, "unbindView exception", e)
                    }
                }
                // Returns 0 as soon as the removal is posted, before knowing whether a panel
                // exists.
                return 0L
            } ?: return 6L
        }
    }

    /**
     * Declared above the view fields so the layout is inflated before their findViewById
     * initializers run; Kotlin runs init blocks and property initializers in declaration order.
     */
    init {
        inflate(context, R.layout.tv_system_set_layout, this)
        setBackgroundResource(R.drawable.tv_voice_bg)
    }

    //标题
    private val titleView = findViewById<TextView>(R.id.title)

    //中心图片
    private val ivCenterView = findViewById<ImageView>(R.id.iv_center)

    //进度
    private val progressBar = findViewById<ProgressBar>(R.id.pb)

    //无声提示
    private val tipsView = findViewById<TextView>(R.id.tips)

    //隐藏runnable
    private val hideRun = Runnable {
        // Posted by showView to remove the panel after HIDE_DELAY.
        dismiss()
    }

    /**
     * 移除view
     */
    private fun dismiss() {
        try {
            // Cancelling first keeps a queued hide from running after an explicit dismiss from
            // unbindView.
            removeCallbacks(hideRun)
            (parent as? ViewGroup)?.removeView(this)
            TVLog.d(TAG, "unbindView  $parent")
        } catch (e: Throwable) {
            TVLog.d(TAG, "dismiss exception", e)
        }
    }

    /**
     * 显示布局
     *
     * @param value
     * @param type 音量或亮度
     */
    @SuppressLint("SetTextI18n")
    fun showView(value: Int, type: ShowType) {
        if (type == ShowType.VOLUME) {
            titleView?.text = "音量"
            // A volume of 0 or less swaps the bar for the mute tip and the off icon; brightness
            // always shows the bar.
            if (value > 0) {
                tipsView?.visibility = GONE
                progressBar?.visibility = VISIBLE
                ivCenterView?.setImageResource(R.drawable.tv_volume_on_w)
            } else {
                tipsView?.visibility = VISIBLE
                progressBar?.visibility = GONE
                ivCenterView?.setImageResource(R.drawable.tv_volume_off_w)
            }
        } else {
            titleView?.text = "亮度"
            tipsView?.visibility = GONE
            progressBar?.visibility = VISIBLE
            ivCenterView?.setImageResource(R.drawable.tv_brightness_w)
        }
        // The same percentage from SystemUtils goes straight into the bar for both types.
        progressBar?.progress = value
        // Removing before posting keeps one pending hide, so the panel disappears 1000 ms after
        // the latest update, not the first.
        removeCallbacks(hideRun)
        postDelayed(
            hideRun, HIDE_DELAY
        )
    }

    /**
     * Chooses the title, icon and tip layout that showView applies.
     */
    enum class ShowType {
        VOLUME,
        LIGHT
    }
}
