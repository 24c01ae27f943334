/*
 * Shows a full-screen page while a plugin package downloads, drawing progress or a retry layout
 * from callbacks sent by DownloadModuleController. onCreate hands the listener object to the
 * controller and registers a connectivity receiver that swaps the slogan text. It then either
 * attaches to a download already running, using the controller's cached progress, or starts a new
 * one. Progress callbacks are clamped to 0..100 and animated onto the bar, while negative progress
 * switches to the failure layout. On destroy the listener is detached and, unless downloadFinished
 * is set, a running download is turned into a silent one or reported as failed.
 */
package com.tencent.minigame_bridge

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * 小游戏启动时的插件包下载全屏页（LoadingActivity）。
 *
 * 布局分两种状态：
 * - [UiState.LOADING]  下载进行中：轨道动画 + Slogan 文字 + 进度百分比 + 进度条
 * - [UiState.FAILED]   下载失败：显示重试按钮
 *
 * 通过 [DownloadModuleController] 管理下载生命周期，本 Activity 只负责 UI 渲染。
 * Activity 销毁时自动通知 controller 做善后处理（如失败移除监听、更新静默下载状态）。
 */
class DownloadLoadingActivity : Activity() {

    /**
     * Set true by the installed and canceled callbacks, or when an attached download is already at
     * 100. onDestroy reads it to decide whether closing the page abandons the download. Retry
     * resets it to false.
     */
    private var downloadFinished = false
    /**
     * Set in onCreate. The close reports subtract it from the current time, and any value of 0 or
     * less gives a duration of 0.
     */
    private var pageCreateTimeMs: Long = 0L
    /**
     * The last clamped progress value, sent in the LOADING_SHOW and CLOSE_PASSIVE reports.
     */
    private var currentProgress = 0
    private var isAttachMode = false
    /**
     * Holds at most one running animator, because animateProgressTo cancels the old one before
     * creating a new one.
     */
    private var progressAnimator: ObjectAnimator? = null

    /**
     * These lazy lookups work only after setContentView. Before that, findViewById returns null
     * and the !! throws.
     */
    private val orbitAnimView: OrbitAnimView by lazy { findViewById<OrbitAnimView>(R.id.orbit_anim_view)!! }
    private val tvSlogan: TextView by lazy { findViewById<TextView>(R.id.tv_slogan)!! }
    private val tvErrorMessage: TextView by lazy { findViewById<TextView>(R.id.tv_error_message)!! }
    private val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar)!! }
    private val tvProgress: TextView by lazy { findViewById<TextView>(R.id.tv_progress)!! }
    private val btnTryAgain: TextView by lazy { findViewById<TextView>(R.id.btn_try_again)!! }
    private val btnBack: ImageView by lazy { findViewById<ImageView>(R.id.btn_back)!! }

    private var networkReceiver: BroadcastReceiver? = null

    /**
     * onProgress ignores statusText and builds its own text, and onLaunched ignores the success
     * flag.
     */
    private val downloadUiListener = object : DownloadModuleController.DownloadUiListener {
        override fun onProgress(progress: Int, statusText: String) {
            handleProgress(progress)
        }

        override fun onDownloadCompleted() {
            handleDownloadCompleted()
        }

        override fun onInstalled() {
            handleInstalled()
        }

        override fun onLaunched(success: Boolean) {
            handleLaunched()
        }

        override fun onCanceled() {
            handleCanceled()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before applyStatusBarInsetToBackButton and setupListeners, which touch
        // the lazy views.
        setContentView(R.layout.activity_download_loading)

        // Lets content draw under a transparent status bar with dark icons. The back button is
        // pushed down by the status bar inset so it stays tappable.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.statusBarColor = Color.TRANSPARENT

        applyStatusBarInsetToBackButton()

        pageCreateTimeMs = System.currentTimeMillis()

        // 标记"LoadingActivity 已经拉起"。
        DownloadModuleController.isLoadingShowed = true

        setupListeners()
        registerNetworkReceiver()

        // 绑定 controller 的 UI 回调到本 Activity。
        DownloadModuleController.downloadUiListener = downloadUiListener

        // A true extra means a download is already running, so the page only mirrors its progress
        // instead of starting a second one.
        isAttachMode = intent.getBooleanExtra(EXTRA_ATTACH_IN_PROGRESS, false)
        if (isAttachMode) {
            attachToOngoingDownload()
        } else {
            startRealDownload()
        }
    }

    @SuppressLint("MissingPermission")
    private fun registerNetworkReceiver() {
        networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // On each connectivity change the slogan shows the normal text when an active
                // network is connected, and the no-network text otherwise.
                if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    val info = cm?.activeNetworkInfo
                    if (info != null && info.isConnected) {
                        tvSlogan.setText(R.string.download_loading_slogan_normal)
                    } else {
                        tvSlogan.setText(R.string.download_loading_slogan_no_network)
                    }
                }
            }
        }
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, filter)

        // 注册时立即检测一次当前网络状态，防止初始无网的情况
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        // The first check only switches to the no-network text. A connected state keeps the slogan
        // that the layout already shows.
        if (info == null || !info.isConnected) {
            tvSlogan.setText(R.string.download_loading_slogan_no_network)
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * that case is swallowed. Clearing the field makes later calls do nothing.
     */
    private fun unregisterNetworkReceiver() {
        networkReceiver?.let {
            try {
                unregisterReceiver(it)
            } catch (_: IllegalArgumentException) {
            }
        }
        networkReceiver = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelProgressAnimator()
        unregisterNetworkReceiver()

        // The listener is cleared first, so no callback reaches a destroyed page.
        DownloadModuleController.downloadUiListener = null
        if (!downloadFinished) {
            // If the controller is still downloading, the page's launch listeners are failed and
            // removed, the state is reported as IN_PROGRESS, and the download goes on silently.
            // Otherwise closing is reported as a failed download.
            if (DownloadModuleController.isDownloading) {
                // 下载在后台继续：移除本页的 launch 回调，转为静默下载。
                DownloadModuleController.failAndRemoveLaunchListeners()
                WxaApiManager.downloadListener?.onStateChanged(WxaApiManager.DownloadState.IN_PROGRESS)
                DownloadModuleController.isSilentDownloading = true
            } else {
                // 关闭页面时已无下载在进行
                DownloadModuleController.notifyDownloadFinishedOnClose(false, "Module download failed")
            }
        }
    }

    override fun onBackPressed() {
        val durationMs = if (pageCreateTimeMs > 0) {
            System.currentTimeMillis() - pageCreateTimeMs
        } else {
            0L
        }
        // A user close, reported with the time since the page was created. The back button click
        // sends the same report.
        PluginDownloadLoadingReport(PluginDownloadLoadingReport.Action.CLOSE_ACTIVE, durationMs, 0, 0, 0, true).report()
        super.onBackPressed()
    }

    enum class UiState {
        LOADING,
        FAILED
    }

    private fun applyStatusBarInsetToBackButton() {
        // The base margin is captured once, outside the listener. Each inset dispatch then sets
        // base plus inset instead of adding to the previous value. For example, base 16 plus inset
        // 72 gives 88 on every pass.
        val lp = btnBack.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val baseTopMargin = lp.topMargin
        btnBack.setOnApplyWindowInsetsListener { _, insets ->
            val params = btnBack.layoutParams as? ViewGroup.MarginLayoutParams
            params?.topMargin = baseTopMargin + insets.systemWindowInsetTop
            btnBack.layoutParams = params
            insets
        }
        btnBack.requestApplyInsets()
    }

    private fun setupListeners() {
        btnBack.setOnClickListener {
            val durationMs = if (pageCreateTimeMs > 0) {
                System.currentTimeMillis() - pageCreateTimeMs
            } else {
                0L
            }
            PluginDownloadLoadingReport(PluginDownloadLoadingReport.Action.CLOSE_ACTIVE, durationMs, 0, 0, 0, true).report()
            finish()
        }

        btnTryAgain.setOnClickListener {
            PluginDownloadLoadingReport(PluginDownloadLoadingReport.Action.RETRY_BUTTON_CLICK, 0L, 0, 0, 0, true).report()

            // Retry always runs a new download, even if the page was opened in attach mode.
            downloadFinished = false
            // 点击重试后按真实下载处理
            isAttachMode = false
            startRealDownload()
        }
    }

    private fun handleProgress(progress: Int) {
        // A negative value is treated as a failure signal rather than a progress value.
        if (progress < 0) {
            renderState(UiState.FAILED)
        } else {
            updateProgress(progress, "${getString(R.string.download_loading_text)} $progress%")
        }
    }

    /**
     * Shows a toast, fades out the orbit animation, reports a passive close with the last
     * progress, and finishes without a transition. It does not set downloadFinished, so onDestroy
     * still checks whether the controller is downloading.
     */
    private fun handleDownloadCompleted() {
        Toast.makeText(this, R.string.download_loading_toast_completed, Toast.LENGTH_SHORT).show()
        orbitAnimView.fadeOut {
            val durationMs = if (pageCreateTimeMs > 0) {
                System.currentTimeMillis() - pageCreateTimeMs
            } else {
                0L
            }
            PluginDownloadLoadingReport(
                PluginDownloadLoadingReport.Action.CLOSE_PASSIVE,
                durationMs,
                currentProgress,
                0,
                0,
                true
            ).report()
            finish()
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Marks the download as finished and reports success to the controller, but leaves closing the
     * page to the other callbacks.
     */
    private fun handleInstalled() {
        downloadFinished = true
        WxaApiManager.downloadListener?.onStateChanged(WxaApiManager.DownloadState.INSTALL_COMPLETED)
        DownloadModuleController.notifyDownloadFinishedOnClose(true)
    }

    private fun handleLaunched() {
        orbitAnimView.fadeOut {
            val durationMs = if (pageCreateTimeMs > 0) {
                System.currentTimeMillis() - pageCreateTimeMs
            } else {
                0L
            }
            PluginDownloadLoadingReport(
                PluginDownloadLoadingReport.Action.CLOSE_PASSIVE,
                durationMs,
                currentProgress,
                0,
                0,
                true
            ).report()
            finish()
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Closes at once, with no fade and no close report. Setting downloadFinished keeps onDestroy
     * from treating this close as abandoning the download.
     */
    private fun handleCanceled() {
        downloadFinished = true
        cancelProgressAnimator()
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    private fun attachToOngoingDownload() {
        val progress = DownloadModuleController.cachedDownloadProgress
        // currentProgress is set before renderState, so the LOADING_SHOW report carries the cached
        // value.
        currentProgress = progress.coerceIn(0, 100)

        renderState(UiState.LOADING)
        // The text uses the raw cached value, while updateProgress clamps only the bar value.
        updateProgress(progress, "Loading.. ${progress}%")

        // If the controller has already stopped, a cached value of 100 or more counts as done and
        // closes the page. A lower value shows the retry layout instead of a loading screen that
        // would never move.
        if (!DownloadModuleController.isDownloading) {
            if (progress >= 100) {
                downloadFinished = true
                finish()
            } else {
                // 下载已不在进行且未完成时，避免一直停留在 loading
                renderState(UiState.FAILED)
            }
        }
    }

    private fun startRealDownload() {
        renderState(UiState.LOADING)
        DownloadModuleController.startDownload(this)
    }

    /**
     * Each branch sends its own report and toggles visibility, so either the progress group or the
     * retry group is shown, never both. The failure report always sends progress 0.
     */
    private fun renderState(state: UiState) {
        when (state) {
            UiState.LOADING -> {
                val loadingShowReport = PluginDownloadLoadingReport(
                    PluginDownloadLoadingReport.Action.LOADING_SHOW,
                    0L,
                    currentProgress,
                    0,
                    0,
                    true
                )
                loadingShowReport.report()

                orbitAnimView.startOrbit()
                tvSlogan.visibility = View.VISIBLE
                tvErrorMessage.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                tvProgress.visibility = View.VISIBLE
                btnTryAgain.visibility = View.GONE
            }
            UiState.FAILED -> {
                val retryPageShowReport = PluginDownloadLoadingReport(
                    PluginDownloadLoadingReport.Action.RETRY_PAGE_SHOW,
                    0L,
                    0,
                    0,
                    0,
                    true
                )
                retryPageShowReport.report()

                orbitAnimView.stopOrbit()
                tvSlogan.visibility = View.GONE
                tvErrorMessage.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                tvProgress.visibility = View.GONE
                btnTryAgain.visibility = View.VISIBLE
            }
        }
    }

    private fun updateProgress(progress: Int, text: String) {
        // For example, 130 becomes 100 and -5 becomes 0. The text passed in is shown unchanged.
        val clamped = progress.coerceIn(0, 100)
        currentProgress = clamped
        tvProgress.text = text
        animateProgressTo(clamped)
    }

    // 使用平滑动画更新进度条：
    // - 目标值不同才启动新动画
    // - 动画时长按照差值比例计算，并限制在一定范围内，避免过快或过慢
    private fun animateProgressTo(targetProgress: Int) {
        // No animation is started once the page is closing.
        if (isFinishing || isDestroyed) return

        // Cancelling leaves the bar at its in-between value, which becomes the start of the next
        // animation.
        cancelProgressAnimator()

        val startProgress = progressBar.progress
        if (startProgress == targetProgress) return

        val delta = abs(targetProgress - startProgress)
        // 8 ms per progress point, capped at 800 ms. For example, 20 to 65 is a delta of 45 and
        // takes 360 ms, and 0 to 100 takes 800 ms. delta is never 0 here, because the equal case
        // returned above.
        val duration = (delta.coerceAtLeast(1) * 8L).coerceAtMost(800L)

        // Animates the bar's "progress" property linearly from its current value to the target.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", startProgress, targetProgress).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
        }.also { animator ->
            animator.start()
        }
    }

    private fun cancelProgressAnimator() {
        progressAnimator?.cancel()
        progressAnimator = null
    }

    companion object {
        /**
         * 当小游戏模块已经在后台下载时，通过该 extra
         * 通知 LoadingActivity 直接进入“仅展示进度”的模式，避免重复触发下载。
         */
        const val EXTRA_ATTACH_IN_PROGRESS = "extra_attach_in_progress"
    }
}
