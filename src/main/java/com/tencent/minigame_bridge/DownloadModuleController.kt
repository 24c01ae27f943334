/*
 * Drives the on-demand download and install of the plugin feature module through Play Core split
 * install, and reports progress and results to a UI listener, to WxaApiManager's download listener
 * and to queued init callbacks. A request first passes the global feature switch check in
 * prepareDownloadWithSwitch. It then either creates the API at once when the module is already
 * installed, joins a running download, opens the loading activity, or starts a silent download
 * through startDownload. A SplitInstallStateUpdatedListener maps each session state to a handler,
 * and every terminal handler resets the shared volatile flags and drains pendingInitListeners.
 * Cancellation is a flag checked at each stage, so a cancel that arrives before a session ID
 * exists is acted on later.
 */
package com.tencent.minigame_bridge

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallHelper
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.tencent.minigame.wrapper.extendcommon.InitResultListener
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchKey
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchManager
import java.util.Collections

/**
 * 插件模块下载控制器
 *
 * 封装 SplitInstallManager 下载逻辑，管理下载状态和进度。
 */
object DownloadModuleController {

    /**
     * Pairs a caller's callback with whether it came from a launch request.
     * failAndRemoveLaunchListeners fails only the launch entries, and
     * notifyDownloadFinishedOnClose only sends onDownloadCompleted when no launch entry was
     * queued.
     */
    data class PendingListener(val listener: InitResultListener, val isLaunch: Boolean)

    private const val TAG = "DFMDownloadController"
    /**
     * Marks "no session". onStateUpdate only adopts positive IDs while the field still holds this
     * value.
     */
    private const val INVALID_SESSION_ID = -1

    /**
     * Callbacks arrive on the main thread through the handler. While this listener is set,
     * handleInstalled calls onInstalled instead of creating the API. handleFailed and
     * handleStartInstallFailure also leave the queued init callbacks in place.
     */
    interface DownloadUiListener {
        fun onProgress(progress: Int, statusText: String)
        fun onInstalled()
        fun onLaunched(success: Boolean)
        fun onDownloadCompleted() {}
        fun onCanceled() {}
    }

    /**
     * Every outward callback is posted to the main looper, so callbacks run on the main thread in
     * the order they were posted.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Set by the startInstall success callback or by the first state update that carries a
     * positive ID. It is reset to INVALID_SESSION_ID on every terminal path. cancelDownloadModule
     * reads it to decide whether a real cancelInstall is possible.
     */
    @Volatile
    internal var activeSessionId = INVALID_SESSION_ID

    /**
     * Number of switch refreshes still in flight. A cancel arriving meanwhile is finished by the
     * last refresh to return, not by the cancel call.
     */
    @Volatile
    private var preparingCount = 0

    /**
     * Set only by cancelDownloadModule. It is cleared by each terminal handler, by the
     * already-installed path of startDownload, or when a new request finds the controller fully
     * idle.
     */
    @Volatile
    private var cancelRequested = false

    /**
     * Callers waiting for the module. Each drain takes a snapshot and clears the list before
     * invoking callbacks, so a callback that enqueues again waits for the next drain.
     */
    internal val pendingInitListeners: MutableList<PendingListener> =
        Collections.synchronizedList(mutableListOf<PendingListener>())

    /** Whether a module download is currently in progress */
    @Volatile
    var isDownloading = false

    /** Whether the download UI (Activity) has been displayed for current download */
    @Volatile
    var isLoadingShowed = false

    /** Whether current download is silent (no UI) */
    @Volatile
    var isSilentDownloading = false

    @Volatile
    var downloadUiListener: DownloadUiListener? = null

    /**
     * Last known percent, 0 to 100 during a download, 100 after install and -1 after failure or
     * cancel. The "Canceling download..." messages reuse it, clamped to 0..100.
     */
    @Volatile
    var cachedDownloadProgress = 0

    private val isPreparing: Boolean
        get() = preparingCount > 0

    /**
     * Clamped because finishCanceled can zero the count while refreshes are still pending. For
     * example, with one refresh pending and count reset to 0, its callback yields 0 rather than
     * -1.
     */
    private fun decrementPreparing(): Int {
        preparingCount = (preparingCount - 1).coerceAtLeast(0)
        return preparingCount
    }

    fun notifyDownloadCompleted() {
        handler.post {
            downloadUiListener?.onDownloadCompleted()
        }
    }

    /**
     * 关闭下载页时触发的“下载结果”通知（用于下载完成后尚未 re-init）：
     * - success=true：触发 WxaApiManager.createApi 并在 callback 中回调 pending listeners，没有 launch 监听时通知下载完成
     * - success=false：直接回调所有 pending listeners
     */
    fun notifyDownloadFinishedOnClose(success: Boolean, errMsg: String? = null) {
        handler.post {
            Log.d(TAG, "notifyDownloadFinishedOnClose: success=$success, errMsg=$errMsg")
            if (success) {
                WxaApiManager.createApi(object : InitResultListener {
                    override fun onResult(apiSuccess: Boolean, apiErrMsg: String?) {
                        // With success=true the API is created first, and its outcome, not the
                        // download's, is passed to each queued caller.
                        val listeners = pendingInitListeners.toList()
                        pendingInitListeners.clear()
                        for (pending in listeners) {
                            pending.listener.onResult(apiSuccess, apiErrMsg)
                        }
                        // For example, one queued non-launch caller gives onDownloadCompleted. A
                        // queue holding any launch entry gives no completion notice, and an empty
                        // queue still gives one.
                        val hasLaunch = listeners.any { it.isLaunch }
                        if (listeners.isEmpty() || !hasLaunch) {
                            notifyDownloadCompleted()
                        }
                    }
                })
            } else {
                val listeners = pendingInitListeners.toList()
                pendingInitListeners.clear()
                for (pending in listeners) {
                    // The default text covers a null errMsg, so callers always receive a non-null
                    // message on failure.
                    pending.listener.onResult(false, errMsg ?: "Module download failed")
                }
            }
        }
    }

    /**
     * Wraps a download request in the async switch check, tracking it in preparingCount so a
     * cancel during the check is honoured. onAllowed and onBlocked run only when no cancel was
     * requested.
     */
    internal fun prepareDownloadWithSwitch(
        listener: InitResultListener?,
        isLaunch: Boolean,
        onAllowed: () -> Unit,
        onBlocked: (String) -> Unit
    ) {
        // 只有在“完全空闲”时才允许清理 stale cancel
        if (!isPreparing && !isDownloading && activeSessionId == INVALID_SESSION_ID && pendingInitListeners.isEmpty()) {
            if (cancelRequested) {
                Log.w(TAG, "prepareDownloadWithSwitch: reset stale cancelRequested before new task")
            }
            // A stale flag is cleared only when no preparing, download, session or waiting caller
            // exists. Otherwise a cancel still being processed would be lost to the new request.
            cancelRequested = false
        }
        // Incremented before the async refresh so a cancel issued while waiting sees isPreparing
        // and does not finish on its own.
        preparingCount++
        refreshSwitchForDownload(
            onAllowed = {
                val remaining = decrementPreparing()
                if (cancelRequested) {
                    Log.d(TAG, "prepareDownloadWithSwitch: canceled during preparing, skip start (remaining=$remaining)")
                    if (listener != null) {
                        // The caller is queued so finishCanceled fails it with the cancel message.
                        // Only the refresh that brings the count to zero finishes. With two
                        // overlapping requests, the first just queues (remaining 1) and the second
                        // fails both (remaining 0).
                        pendingInitListeners.add(PendingListener(listener, isLaunch))
                    }
                    if (remaining == 0) {
                        finishCanceled("Module download canceled")
                    }
                    return@refreshSwitchForDownload
                }
                onAllowed()
            },
            onBlocked = { errMsg ->
                val remaining = decrementPreparing()
                if (cancelRequested) {
                    // A cancel takes precedence over the switch result, so the caller receives the
                    // cancel message instead of the disabled-switch message.
                    Log.d(TAG, "prepareDownloadWithSwitch: canceled during preparing but switch blocked, finish canceled (remaining=$remaining)")
                    if (listener != null) {
                        pendingInitListeners.add(PendingListener(listener, isLaunch))
                    }
                    if (remaining == 0) {
                        finishCanceled("Module download canceled")
                    }
                    return@refreshSwitchForDownload
                }
                onBlocked(errMsg)
            }
        )
    }

    /**
     * Used when a silent download is already running and a caller now wants the UI.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. The intent is
     * marked with extra_attach_in_progress.
     */
    private fun attachLoadingActivity(context: Context) {
        val intent = Intent(context, DownloadLoadingActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("extra_attach_in_progress", true)
        }
        context.startActivity(intent)
    }

    /**
     * Only MINI_GAME_GLOBAL is consulted. onBlocked always receives a fixed message, and the
     * switch's own errorMsg goes only to the log.
     */
    private fun refreshSwitchForDownload(onAllowed: () -> Unit, onBlocked: (String) -> Unit) {
        MiniGameSwitchManager.refreshWithCallback(
            MiniGameSwitchKey.MINI_GAME_GLOBAL
        ) { result ->
            if (result.isEnabled) {
                onAllowed()
            } else {
                Log.w(TAG, "global feature switch disabled, error=${result.errorMsg}")
                onBlocked("mini game feature switch disabled")
            }
        }
    }

    /**
     * Chooses one of four paths: module already installed, join the running download, open the
     * loading activity, or start silently.
     */
    private fun startModuleDownload(
        context: Context,
        showLoading: Boolean,
        listener: InitResultListener?,
        isLaunch: Boolean
    ) {
        val pluginModuleName = MiniGameBridgeConfig.getPluginModuleName(context)
        // No download happens here. The API is created and every queued caller is drained,
        // including callers queued by earlier requests.
        if (SplitInstallManagerProvider.isModuleInstalled(context, pluginModuleName)) {
            Log.d(TAG, "Module '$pluginModuleName' already installed, skip download UI")
            isLoadingShowed = false
            if (listener != null) pendingInitListeners.add(PendingListener(listener, isLaunch))
            handler.post {
                WxaApiManager.downloadListener?.onProgressChanged(100, "$pluginModuleName module already installed")
                WxaApiManager.downloadListener?.onStateChanged(WxaApiManager.DownloadState.INSTALL_COMPLETED)
                WxaApiManager.createApi(object : InitResultListener {
                    override fun onResult(apiSuccess: Boolean, apiErrMsg: String?) {
                        val listeners = pendingInitListeners.toList()
                        pendingInitListeners.clear()
                        for (pendingListener in listeners) {
                            pendingListener.listener.onResult(apiSuccess, apiErrMsg)
                        }
                    }
                })
            }
            return
        }
        if (isDownloading) {
            // During a pending cancel a new caller is rejected at once instead of being queued,
            // because the queue is about to be failed.
            if (cancelRequested) {
                listener?.onResult(false, "Module download is canceling")
                return
            }
            Log.d(TAG, "startModuleDownload already in progress showLoading=$showLoading, isSilentDownloading=$isSilentDownloading")
            if (listener != null) pendingInitListeners.add(PendingListener(listener, isLaunch))
            // A visible request upgrades a silent download: the flag is cleared first, so the
            // activity is attached only once.
            if (showLoading && isSilentDownloading) {
                isSilentDownloading = false
                attachLoadingActivity(context)
            }
        } else {
            if (showLoading) {
                // openDownloadActivity queues the listener itself, so it is not added here.
                openDownloadActivity(context, listener, isLaunch)
            } else {
                if (listener != null) pendingInitListeners.add(PendingListener(listener, isLaunch))
                startSilentDownload(context)
            }
        }
    }

    /**
     * Guards against a second install session. It also zeroes the progress cache so cancel
     * messages don't show a previous run's percent.
     */
    private fun startSilentDownload(context: Context) {
        if (isDownloading) {
            Log.w(TAG, "startSilentDownload: already downloading, skip")
            return
        }
        isSilentDownloading = true
        cachedDownloadProgress = 0
        startDownload(context)
    }

    /**
     * Returns true when the caller was handled, either queued as a launch entry or rejected during
     * a cancel. Returns false when no download is running, so the caller must take another path.
     */
    fun appendLaunchListenerIfDownloading(context: Context, listener: InitResultListener): Boolean {
        if (!isDownloading) return false
        if (cancelRequested) {
            listener.onResult(false, "Module download is canceling")
            return true
        }
        Log.d(TAG, "openMiniGame: download in progress, append listener, isSilentDownloading=$isSilentDownloading")
        pendingInitListeners.add(PendingListener(listener, true))
        if (isSilentDownloading) {
            isSilentDownloading = false
            attachLoadingActivity(context)
        }
        return true
    }

    /**
     * Returns false only when nothing is preparing, downloading, in session or waiting. Otherwise
     * it flags the cancel, reports it and picks how to finish.
     */
    fun cancelDownloadModule(context: Context): Boolean {
        if (!isDownloading && activeSessionId == INVALID_SESSION_ID && pendingInitListeners.isEmpty() && !isPreparing) return false
        cancelRequested = true
        val sessionId = activeSessionId
        Log.d(TAG, "cancelDownloadModule: request cancel, sessionId=$sessionId, preparingCount=${preparingCount}")
        PluginDownloadLoadingReport(
            action = PluginDownloadLoadingReport.Action.HOST_CANCEL_DOWNLOAD,
            sessionId = sessionId,
            isLoadingPageShowed = isLoadingShowed,
        ).report()
        notifyProgress(cachedDownloadProgress.coerceIn(0, 100), "Canceling download...")
        // With a known session the cancel is asynchronous. The later CANCELED, or a FAILED update
        // while the flag is set, reaches finishCanceled through the state listener.
        if (sessionId != INVALID_SESSION_ID) {
            val task = SplitInstallManagerProvider.cancelInstall(context, sessionId)
            task
                .addOnSuccessListener {
                    Log.d(TAG, "cancelInstall requested: sessionId=$sessionId")
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "cancelInstall failed: sessionId=$sessionId", e)
                }
        } else if (!isPreparing && !isDownloading) {
            finishCanceled("Module download canceled")
        }
        return true
    }

    /**
     * Non-launch entry point. When blocked, the toast uses the init context if WxaApiManager has
     * one, otherwise the application context.
     */
    fun downloadModule(context: Context, showLoading: Boolean = true, listener: InitResultListener? = null) {
        prepareDownloadWithSwitch(
            listener = listener,
            isLaunch = false,
            onAllowed = {
                startModuleDownload(context, showLoading, listener, false)
            },
            onBlocked = { errMsg ->
                MiniGameSwitchManager.showDisabledToast(WxaApiManager.getInitContext() ?: context.applicationContext)
                listener?.onResult(false, errMsg)
            }
        )
    }

    /**
     * Posted, so it runs after callbacks already queued on the handler. Non-launch entries stay
     * queued for the eventual result.
     */
    fun failAndRemoveLaunchListeners(reason: String = "User closed the download page") {
        handler.post {
            val failLaunchListeners = pendingInitListeners.filter { it.isLaunch }
            pendingInitListeners.removeAll { it.isLaunch }

            failLaunchListeners.forEach { pending ->
                pending.listener.onResult(false, reason)
            }
        }
    }

    /**
     * isDownloading is set before the activity starts, so concurrent requests join this download
     * instead of opening another. No install session is started by this method.
     */
    fun openDownloadActivity(
        context: Context,
        listener: InitResultListener?,
        isLaunch: Boolean
    ) {
        if (listener != null) pendingInitListeners.add(PendingListener(listener, isLaunch))
        isDownloading = true
        val launchIntent = Intent(context, DownloadLoadingActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(launchIntent)
    }

    /**
     * Starts the split install session and wires the state listener. Callers must have set up the
     * queue and flags first.
     */
    fun startDownload(context: Context) {
        val pluginModuleName = MiniGameBridgeConfig.getPluginModuleName(context)
        val manager = SplitInstallManagerProvider.get(context)

        // This path resets state and notifies only the UI listener. Queued init callbacks are left
        // untouched.
        if (manager.installedModules.contains(pluginModuleName)) {
            isDownloading = false
            isSilentDownloading = false
            activeSessionId = INVALID_SESSION_ID
            cancelRequested = false
            notifyProgress(100, "$pluginModuleName module already installed")
            notifyInstalled()
            return
        }

        // A cancel that arrived before any session existed ends here without contacting the
        // install service.
        if (cancelRequested) {
            finishCanceled("Module download canceled")
            return
        }

        val request = SplitInstallRequest.newBuilder()
            .addModule(pluginModuleName)
            .build()

        // Captured by the listener lambda so it reads the time set after registration. While it is
        // 0, costMs reports 0.
        var installStartTimeMs = 0L
        val listener = createInstallListener(context) { installStartTimeMs }
        isDownloading = true
        activeSessionId = INVALID_SESSION_ID
        // The listener is registered before startInstall so no early state update is missed.
        manager.registerListener(listener)

        installStartTimeMs = System.currentTimeMillis()
        PluginDownloadLoadingReport(
            action = PluginDownloadLoadingReport.Action.DOWNLOAD_START,
            isLoadingPageShowed = isLoadingShowed,
        ).report()

        manager.startInstall(request)
            .addOnSuccessListener { sessionId ->
                activeSessionId = sessionId
                // The cancel came in before the session ID was known, so the session is cancelled
                // now. Its CANCELED update then finishes the cancel.
                if (cancelRequested) {
                    Log.d(TAG, "startInstall success after cancel requested, cancel sessionId=$sessionId")
                    SplitInstallManagerProvider.cancelInstall(context, sessionId)
                } else {
                    notifyProgress(0, "Waiting for download...")
                }
            }
            .addOnFailureListener { e ->
                handleStartInstallFailure(context, e, listener)
            }
    }

    private fun createInstallListener(
        context: Context,
        installStartTimeMs: () -> Long
    ): SplitInstallStateUpdatedListener {
        return object : SplitInstallStateUpdatedListener {
            override fun onStateUpdate(state: SplitInstallSessionState) {
                Log.d(TAG, "SplitInstall onStateUpdate: $state")
                // For example, a start time of 10000 and a current time of 13500 give costMs 3500.
                val costMs = installStartTimeMs().takeIf { it > 0 }?.let { System.currentTimeMillis() - it } ?: 0L
                val sessionId = state.sessionId()
                if (sessionId > 0 && activeSessionId == INVALID_SESSION_ID) {
                    activeSessionId = sessionId
                }

                // While a cancel is pending, non-terminal updates only repeat "Canceling
                // download...". FAILED counts as a cancel, while INSTALLED and CANCELED fall
                // through to their normal handlers.
                if (cancelRequested && state.status() != SplitInstallSessionStatus.INSTALLED && state.status() != SplitInstallSessionStatus.CANCELED) {
                    if (state.status() == SplitInstallSessionStatus.FAILED) {
                        finishCanceled("Module download canceled")
                        SplitInstallManagerProvider.unregisterListener(context, this)
                        return
                    }
                    notifyProgress(cachedDownloadProgress.coerceIn(0, 100), "Canceling download...")
                    return
                }

                // Statuses not listed here produce no callback.
                when (state.status()) {
                    SplitInstallSessionStatus.PENDING -> notifyProgress(0, "Pending download...")
                    SplitInstallSessionStatus.DOWNLOADING -> handleDownloading(state)
                    SplitInstallSessionStatus.DOWNLOADED -> handleDownloaded()
                    SplitInstallSessionStatus.INSTALLING -> {
                        PluginDownloadLoadingReport(
                            PluginDownloadLoadingReport.Action.DOWNLOAD_COMPLETE, costMs,
                            sessionId = state.sessionId(), isLoadingPageShowed = isLoadingShowed,
                        ).report()
                        notifyProgress(100, "Installing...")
                    }
                    SplitInstallSessionStatus.INSTALLED -> {
                        // cancelRequested is passed as silent, so an install that completes
                        // despite a cancel fails the launch callers with the cancel message.
                        handleInstalled(context, state, costMs, cancelRequested)
                        // The listener is removed after each terminal status so later sessions
                        // don't reach a stale instance.
                        SplitInstallManagerProvider.unregisterListener(context, this)
                    }
                    SplitInstallSessionStatus.FAILED -> {
                        handleFailed(state, costMs)
                        SplitInstallManagerProvider.unregisterListener(context, this)
                    }
                    SplitInstallSessionStatus.CANCELED -> {
                        handleCanceled(state, costMs)
                        SplitInstallManagerProvider.unregisterListener(context, this)
                    }
                    SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> handleRequiresConfirmation(state)
                }
            }
        }
    }

    /**
     * Called when startInstall itself fails, before any session exists. If a cancel is pending,
     * the failure is reported as a cancel instead.
     */
    private fun handleStartInstallFailure(
        context: Context,
        e: Exception,
        listener: SplitInstallStateUpdatedListener
    ) {
        if (cancelRequested) {
            finishCanceled("Module download canceled")
            SplitInstallManagerProvider.unregisterListener(context, listener)
            return
        }
        isDownloading = false
        isSilentDownloading = false
        activeSessionId = INVALID_SESSION_ID
        cancelRequested = false
        cachedDownloadProgress = -1
        val errMsg = e.message ?: "Unknown error"
        PluginDownloadLoadingReport(
            action = PluginDownloadLoadingReport.Action.START_INSTALL_FAIL,
            isLoadingPageShowed = isLoadingShowed,
        ).report()
        isLoadingShowed = false
        notifyProgress(-1, "Failed to start download: $errMsg")
        Log.e(TAG, "Download failed", e)
        handler.post {
            WxaApiManager.downloadListener?.onStateChanged(WxaApiManager.DownloadState.FAILED)
            // While a UI listener is attached, queued callers are not failed here.
            if (downloadUiListener == null && pendingInitListeners.isNotEmpty()) {
                val listeners = pendingInitListeners.toList()
                pendingInitListeners.clear()
                for (pendingListener in listeners) {
                    pendingListener.listener.onResult(false, "Failed to start download: $errMsg")
                }
            }
        }
        SplitInstallManagerProvider.unregisterListener(context, listener)
    }

    internal fun handleDownloading(state: SplitInstallSessionState) {
        // A zero total is skipped, which avoids division by zero. For example, 524288 of 2097152
        // bytes gives 25% and "512KB/2048KB".
        if (state.totalBytesToDownload() > 0) {
            val progress = ((state.bytesDownloaded() * 100) / state.totalBytesToDownload()).toInt()
            val downloadedKb = (state.bytesDownloaded() / 1024).toInt()
            val totalKb = (state.totalBytesToDownload() / 1024).toInt()
            cachedDownloadProgress = progress.coerceIn(0, 100)
            notifyProgress(progress.coerceIn(0, 100), "Downloading: ${downloadedKb}KB/${totalKb}KB")
        }
    }

    internal fun handleDownloaded() {
        notifyProgress(100, "Download complete, preparing to install...")
        handler.post {
            WxaApiManager.downloadListener?.onStateChanged(WxaApiManager.DownloadState.DOWNLOAD_COMPLETED)
        }
    }

    /**
     * Resets all download state, makes the new split loadable in this process, sends the install
     * reports and then hands the result to the UI listener or to the queued callers.
     */
    internal fun handleInstalled(
        context: Context,
        state: SplitInstallSessionState,
        costMs: Long,
        silent: Boolean = false
    ) {
        isDownloading = false
        isSilentDownloading = false
        activeSessionId = INVALID_SESSION_ID
        cancelRequested = false
        cachedDownloadProgress = 100

        if (silent) {
            failAndRemoveLaunchListeners("Module download canceled")
        }
        DFMPreDownloadController.cancel(context)
        // updateAppInfo and SplitCompat.install are posted to the main thread so the installed
        // split can be loaded in this process.
        handler.post {
            SplitInstallHelper.updateAppInfo(context)
            SplitCompat.install(context)
        }
        PluginDownloadLoadingReport(
            PluginDownloadLoadingReport.Action.INSTALL_COMPLETE, costMs,
            sessionId = state.sessionId(),
            isLoadingPageShowed = isLoadingShowed,
        ).report()
        val moduleName = MiniGameBridgeConfig.getPluginModuleName(context)
        val prefs = context.applicationContext
            .getSharedPreferences("plugin_download_report", Context.MODE_PRIVATE)
        // Keyed per module name in private preferences, so the first-success report is sent once
        // for each module.
        val firstSuccessKey = "check_first_success_reported_$moduleName"
        if (!prefs.getBoolean(firstSuccessKey, false)) {
            prefs.edit().putBoolean(firstSuccessKey, true).apply()
            PluginDownloadLoadingReport(
                action = PluginDownloadLoadingReport.Action.CHECK_FIRST_SUCCESS,
                isLoadingPageShowed = isLoadingShowed,
            ).report()
        }
        isLoadingShowed = false
        notifyProgress(100, "Installation complete")

        // With a UI attached, queued callers stay pending. Otherwise the API is created, every
        // caller receives its result and a completion toast is shown.
        if (downloadUiListener != null) {
            notifyInstalled()
        } else {
            handler.post {
                WxaApiManager.downloadListener?.onStateChanged(WxaApiManager.DownloadState.INSTALL_COMPLETED)
                WxaApiManager.createApi(object : InitResultListener {
                    override fun onResult(apiSuccess: Boolean, apiErrMsg: String?) {
                        val listeners = pendingInitListeners.toList()
                        pendingInitListeners.clear()
                        for (pendingListener in listeners) {
                            pendingListener.listener.onResult(apiSuccess, apiErrMsg)
                        }
                        handler.post {
                            val toastContext = WxaApiManager.getInitContext() ?: context.applicationContext
                            Toast.makeText(toastContext, R.string.download_loading_toast_completed, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    /**
     * Resets the shared state and reports the Play error code. Queued callers are failed only when
     * no UI listener is attached.
     */
    internal fun handleFailed(state: SplitInstallSessionState, costMs: Long) {
        isDownloading = false
        isSilentDownloading = false
        activeSessionId = INVALID_SESSION_ID
        cancelRequested = false
        cachedDownloadProgress = -1
        PluginDownloadLoadingReport(
            PluginDownloadLoadingReport.Action.DOWNLOAD_FAIL, costMs,
            errorCode = state.errorCode(),
            sessionId = state.sessionId(),
            isLoadingPageShowed = isLoadingShowed,
        ).report()
        isLoadingShowed = false
        handler.post {
            WxaApiManager.downloadListener?.onStateChanged(WxaApiManager.DownloadState.FAILED)
            if (downloadUiListener == null && pendingInitListeners.isNotEmpty()) {
                val listeners = pendingInitListeners.toList()
                pendingInitListeners.clear()
                for (pendingListener in listeners) {
                    pendingListener.listener.onResult(false, "Download failed: ${state.errorCode()}")
                }
            }
        }
        // The same error code appears in both the progress text and the callers' message.
        notifyProgress(-1, "Download failed: ${state.errorCode()}")
    }

    /**
     * Reached from a CANCELED state update, after cancelInstall or a cancel made outside this
     * controller.
     */
    internal fun handleCanceled(state: SplitInstallSessionState, costMs: Long) {
        PluginDownloadLoadingReport(
            PluginDownloadLoadingReport.Action.DFM_CANCEL, costMs,
            sessionId = state.sessionId(),
            isLoadingPageShowed = isLoadingShowed,
        ).report()
        finishCanceled("Module download canceled")
    }

    /**
     * Shared terminal path for every cancel. It resets all state, including preparingCount, and
     * fails every queued caller with errMsg.
     */
    internal fun finishCanceled(errMsg: String) {
        // The reset and the snapshot happen inside the list's lock, so additions synchronized on
        // the same list fall either before the snapshot or after the clear.
        val listeners = synchronized(pendingInitListeners) {
            isDownloading = false
            isSilentDownloading = false
            activeSessionId = INVALID_SESSION_ID
            cancelRequested = false
            preparingCount = 0
            cachedDownloadProgress = -1
            isLoadingShowed = false

            val currentListeners = pendingInitListeners.toList()
            pendingInitListeners.clear()
            currentListeners
        }

        // Callers are failed before the UI gets onCanceled, and the WxaApiManager listener gets
        // progress -1 and then CANCELED.
        handler.post {
            for (pendingListener in listeners) {
                pendingListener.listener.onResult(false, errMsg)
            }
            downloadUiListener?.onCanceled()
            WxaApiManager.downloadListener?.onProgressChanged(-1, errMsg)
            WxaApiManager.downloadListener?.onStateChanged(WxaApiManager.DownloadState.CANCELED)
        }
    }

    /**
     * Only reports and shows progress 0. No confirmation dialog is started here.
     */
    internal fun handleRequiresConfirmation(state: SplitInstallSessionState) {
        PluginDownloadLoadingReport(
            action = PluginDownloadLoadingReport.Action.GP_CONFIRM_DIALOG_SHOW,
            sessionId = state.sessionId(),
            isLoadingPageShowed = isLoadingShowed,
        ).report()
        notifyProgress(0, "Requires user confirmation")
    }

    /**
     * A progress of -1 marks failure or cancel. Both the UI listener and the WxaApiManager
     * listener receive every update.
     */
    internal fun notifyProgress(progress: Int, statusText: String) {
        handler.post {
            downloadUiListener?.onProgress(progress, statusText)
            WxaApiManager.downloadListener?.onProgressChanged(progress, statusText)
        }
    }

    private fun notifyInstalled() {
        handler.post {
            downloadUiListener?.onInstalled()
        }
    }

    fun notifyLaunch(success: Boolean) {
        handler.post {
            downloadUiListener?.onLaunched(success)
        }
    }
}
