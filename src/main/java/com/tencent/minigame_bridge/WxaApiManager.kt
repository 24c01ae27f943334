/*
 * Acts as a singleton gateway between the host app and a mini-game API that lives in a separately
 * installed split module and is loaded by reflection. init stores the Application and builder,
 * sets up reporting and the switch manager, then calls createApi; when the module is missing it
 * requests a deferred install and may schedule a pre-download. openMiniGame launches directly if
 * the module is present, otherwise it hands off to DownloadModuleController and launches once the
 * download listener reports success. The forwarding methods all read wxaApi and return false or
 * report failure while it is null, so init must run before anything else works.
 */
package com.tencent.minigame_bridge

import android.app.Application
import android.content.Context
import android.util.Log
import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.IMiniGameApiInterface
import com.tencent.minigame.wrapper.extendcommon.IMiniGameDebugApi
import com.tencent.minigame.wrapper.extendcommon.InitResultListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder
import com.tencent.minigame.wrapper.extendcommon.report.FailedReportCacheManager
import com.tencent.minigame.wrapper.extendcommon.report.ReportConfig
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchEnv
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchKey
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchManager
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchResult

object WxaApiManager {
    const val TAG = "WxaApiManager"

    /**
     * Assigned only in createApi; every forwarder copies it to a local first, so the null check
     * and the call use the same instance.
     */
    private var wxaApi: IMiniGameApiInterface? = null

    @Volatile
    private var initParams: InitParams? = null

    @Volatile
    internal var downloadListener: DownloadListener? = null

    data class InitParams(
        val context: Application,
        val builder: MiniGameBuilder,
    )

    /**
     * Result codes passed to callback from this path are -101 when the switch blocks the launch,
     * -302 when the post-download API setup fails, and those of launchGame otherwise.
     */
    @JvmOverloads
    fun openMiniGame(
        context: Context,
        appId: String,
        hostExtraData: Map<String, Any>? = null,
        getAuthCode: GetAuthCodeCallback,
        callback: LaunchGameListener? = null,
    ) {
        /**
         * The module is already present, so launch straight away with the caller's callback and
         * skip any download bookkeeping.
         */
        if (isModuleInstalled(context)) {
            launchGame(appId, hostExtraData, getAuthCode, callback)
            return
        }

        /**
         * Wraps the caller's callback so DownloadModuleController learns whether the launch after
         * a download worked, where code 0 counts as success.
         */
        val launchOnce = object : LaunchGameListener {
            override fun onLaunchResult(result: LaunchGameResult) {
                DownloadModuleController.notifyLaunch(result.code == 0)
                callback?.onLaunchResult(result)
            }
        }

        /**
         * Receives the result of the download and API setup; success launches through launchOnce,
         * failure ends with code -302 and the error text.
         */
        val afterDownload = object : InitResultListener {
            override fun onResult(success: Boolean, errMsg: String?) {
                if (success) {
                    launchGame(appId, hostExtraData, getAuthCode, launchOnce)
                } else {
                    // The download controller is told of the failed launch only when a download UI
                    // listener is registered.
                    if (DownloadModuleController.downloadUiListener != null) {
                        DownloadModuleController.notifyLaunch(false)
                    }
                    callback?.onLaunchResult(
                        LaunchGameResult(
                            appId,
                            -302,
                            "createApi failed: $errMsg",
                        )
                    )
                }
            }
        }
        /**
         * If a download is already running, afterDownload is queued on it and this call returns;
         * the launch then happens when that download finishes.
         */
        if (DownloadModuleController.appendLaunchListenerIfDownloading(context, afterDownload)) {
            return
        }
        /**
         * A fresh download first passes the switch check: allowed opens the download activity,
         * blocked shows a toast (preferring the Application given to init) and returns -101 with
         * the switch message.
         */
        DownloadModuleController.prepareDownloadWithSwitch(
            listener = afterDownload,
            isLaunch = true,
            onAllowed = {
                DownloadModuleController.openDownloadActivity(context, afterDownload, true)
            },
            onBlocked = { message ->
                val toastCtx = initParams?.context ?: context.applicationContext
                MiniGameSwitchManager.showDisabledToast(toastCtx)
                callback?.onLaunchResult(
                    LaunchGameResult(
                        appId,
                        -101,
                        message,
                    )
                )
            },
        )
    }

    /**
     * Returns "Not Installed", or for an installed module "Compatibility Mode" when the app class
     * loader's toString contains "verified-splits" and "Normal Mode" otherwise.
     */
    fun getSplitModel(context: Context): String {
        val moduleName = MiniGameBridgeConfig.getPluginModuleName(context)
        if (!SplitInstallManagerProvider.isModuleInstalled(context, moduleName)) {
            return "Not Installed"
        }

        val classLoader = context.applicationContext.classLoader
        val loaderString = classLoader.toString()
        return if (loaderString.contains("verified-splits")) {
            "Compatibility Mode"
        } else {
            "Normal Mode"
        }
    }

    fun init(
        context: Application,
        builder: MiniGameBuilder,
        listener: InitResultListener? = null,
    ) {
        // Stored first because createApi below reads these params to load the plugin.
        initParams = InitParams(
            context = context,
            builder = builder,
        )
        SplitInstallManagerProvider.get(context)
        // 初始化上报 ReportConfig
        ReportConfig.init(context, builder.hostAppId)
        // 重试之前失败并缓存的上报
        FailedReportCacheManager.flushAllPendingReportsAsync(context)
        // 初始化灰度开关管理器
        MiniGameSwitchManager.init(
            MiniGameSwitchEnv(
                application = context,
                hostAppId = builder.hostAppId,
                isRelease = builder.isHostReleasePkg,
                sdkVersionProvider = { wxaApi?.getMiniGameCoreVersion().orEmpty() },
                extendSdkVersionProvider = { wxaApi?.getSDKVersion().orEmpty() },
            )
        )
        // 设置 DFM SDK 版本号
        ReportConfig.setDfmSdkVersion("1.1.1")
        // Runs after the switch manager is set up; its version providers read wxaApi lazily, so
        // they yield empty strings until this call assigns the API.
        createApi(listener)
        // When the module is missing, createApi has already failed to the listener; the deferred
        // install and optional delayed pre-download fetch it for later.
        if (!isModuleInstalled(context)) {
            deferredInstall(context)

            // 按配置延迟预下载插件模块
            val dfmPreDownloadConfig = builder.dfmPreDownloadConfig
            if (dfmPreDownloadConfig.enabled) {
                DFMPreDownloadController.schedule(
                    context = context,
                    delayMs = dfmPreDownloadConfig.delayMs,
                )
            }
        }
    }

    /**
     * A missing plugin and any exception thrown by the plugin both reach the listener as failure
     * instead of propagating.
     */
    fun checkAndLogin(
        getAuthCode: GetAuthCodeCallback,
        listener: CheckAndLoginListener?,
    ) {
        val api = wxaApi
        if (api == null) {
            listener?.onResult(false, "Plugin not loaded")
            return
        }
        try {
            api.checkAndLogin(getAuthCode, listener)
        } catch (e: Throwable) {
            listener?.onResult(false, e.message)
            Log.e(TAG, "checkAndLogin error", e)
        }
    }

    @JvmStatic
    fun cancelDownloadModule(context: Context): Boolean {
        return DownloadModuleController.cancelDownloadModule(context)
    }

    /**
     * True only means the call was forwarded to a loaded plugin, not that a game was actually
     * closed.
     */
    fun closeGame(gameAppId: String, allowBackgroundRunning: Boolean): Boolean {
        val api = wxaApi ?: return false
        api.closeGame(gameAppId, allowBackgroundRunning)
        return true
    }

    fun getSDKVersion(): String? {
        return wxaApi?.getSDKVersion()
    }

    fun getWMPFSDKVersion(): String? {
        return wxaApi?.getMiniGameCoreVersion()
    }

    fun getTdiUserId(): String? {
        return wxaApi?.getTdiUserId()
    }

    /**
     * Stays null until createApi has loaded the plugin.
     */
    @JvmStatic
    val debugApi: IMiniGameDebugApi?
        get() = wxaApi?.getDebugApi()

    /**
     * Delegates entirely to DownloadModuleController; the loading UI is shown unless showLoading
     * is false.
     */
    @JvmStatic
    @JvmOverloads
    fun downloadModule(
        context: Context,
        showLoading: Boolean = true,
        listener: InitResultListener? = null,
    ) {
        DownloadModuleController.downloadModule(context, showLoading, listener)
    }

    fun setDownloadListener(listener: DownloadListener?) {
        this.downloadListener = listener
    }

    fun getDownloadListener(): DownloadListener? {
        return downloadListener
    }

    /** 返回 [init] 时传入的 [Application]；未调用 [init] 时为 `null`。 */
    fun getInitContext(): Application? {
        return initParams?.context
    }

    /**
     * Besides the check, the first time a given module is seen installed it sends a
     * CHECK_FIRST_SUCCESS report. The flag is stored in SharedPreferences before reporting, so
     * later calls do not report again.
     */
    fun isModuleInstalled(context: Context): Boolean {
        val moduleName = MiniGameBridgeConfig.getPluginModuleName(context)
        val installed = SplitInstallManagerProvider.isModuleInstalled(context, moduleName)
        if (installed) {
            val prefs = context.applicationContext
                .getSharedPreferences("plugin_download_report", Context.MODE_PRIVATE)
            val key = "check_first_success_reported_$moduleName"
            if (!prefs.getBoolean(key, false)) {
                prefs.edit().putBoolean(key, true).apply()
                PluginDownloadLoadingReport(
                    action = PluginDownloadLoadingReport.Action.CHECK_FIRST_SUCCESS,
                    isLoadingPageShowed = DownloadModuleController.isLoadingShowed
                ).report()
            }
        }
        return installed
    }

    /**
     * Returns false without effect while the plugin is not loaded.
     */
    fun reloadGame(gameAppId: String): Boolean {
        val api = wxaApi ?: return false
        api.reloadGame(gameAppId)
        return true
    }

    /**
     * When the plugin is missing the listener gets false right away; otherwise the listener is
     * handed to the plugin.
     */
    fun requestUploadLogFiles(startTime: Int, endTime: Int, listener: ((Boolean) -> Unit)?): Boolean {
        val api = wxaApi
        if (api == null) {
            listener?.invoke(false)
            return false
        }
        api.requestUploadLogFiles(startTime, endTime, listener)
        return true
    }

    /**
     * Fails with "Plugin not loaded" through both the listener and the return value when there is
     * no API.
     */
    fun clearAuth(listener: ((Boolean, String) -> Unit)? = null): Boolean {
        val api = wxaApi
        if (api == null) {
            listener?.invoke(false, "Plugin not loaded")
            return false
        }
        api.clearAuth(listener)
        return true
    }

    /**
     * The ratio is passed to the plugin as given, without any range check here.
     */
    fun setMiniGameContainerDisplayArea(ratio: Float): Boolean {
        val api = wxaApi ?: return false
        api.setMiniGameContainerDisplayArea(ratio)
        return true
    }

    /**
     * Both methods have empty defaults, so an implementer overrides only the events it cares
     * about.
     */
    interface DownloadListener {
        fun onStateChanged(state: DownloadState) {}
        fun onProgressChanged(progress: Int, statusText: String) {}
    }

    enum class DownloadState {
        INSTALL_COMPLETED,
        DOWNLOAD_COMPLETED,
        FAILED,
        CANCELED,
        IN_PROGRESS,
    }

    /**
     * Sends DEFER_INSTALL_START before asking the split installer to install the module in the
     * background.
     */
    fun deferredInstall(context: Context) {
        val moduleName = MiniGameBridgeConfig.getPluginModuleName(context)
        PluginDownloadLoadingReport(
            PluginDownloadLoadingReport.Action.DEFER_INSTALL_START,
            isLoadingPageShowed = DownloadModuleController.isLoadingShowed
        ).report()
        SplitInstallManagerProvider.deferredInstall(context, moduleName)
    }

    /**
     * 检查小游戏全局灰度/下架开关。
     *
     * 业务层可在打开小游戏前调用此 API，根据返回结果决定是否展示小游戏入口。
     */
    @JvmStatic
    fun checkMiniGameSwitch(callback: (MiniGameSwitchResult) -> Unit) {
        // With force set to false, the manager may answer with an earlier result rather than
        // refreshing.
        MiniGameSwitchManager.refreshWithCallback(
            key = MiniGameSwitchKey.MINI_GAME_GLOBAL,
            force = false,
            callback = callback,
        )
    }

    /**
     * Reports -301 when the plugin is not loaded and -303 with the exception message when the
     * plugin call throws; if no listener is given, the plugin receives a no-op one.
     */
    fun launchGame(
        appId: String,
        hostExtraData: Map<String, Any>?,
        getAuthCode: GetAuthCodeCallback,
        listener: LaunchGameListener? = null,
    ) {
        val api = wxaApi
        if (api == null) {
            listener?.onLaunchResult(
                LaunchGameResult(
                    appId,
                    -301,
                    "Plugin not loaded"
                )
            )
            return
        }
        try {
            api.launchGame(
                appId = appId,
                hostExtraData = hostExtraData,
                getAuthCode = getAuthCode,
                launchGameListener = listener ?: object : LaunchGameListener {
                    override fun onLaunchResult(result: LaunchGameResult) {}
                },
            )
        } catch (e: Throwable) {
            listener?.onLaunchResult(
                LaunchGameResult(
                    appId,
                    -303,
                    e.message
                )
            )
            Log.e(TAG, "launchGame error", e)
        }
    }

    /**
     * Does nothing but signal success when the API already exists; otherwise it needs init params
     * and an installed module, then loads the plugin and passes the listener to its init.
     */
    internal fun createApi(listener: InitResultListener?) {
        if (wxaApi != null) {
            listener?.onResult(true, null)
            return
        }
        val params = initParams
        if (params == null) {
            Log.w(TAG, "createApi: init() has not been called yet")
            listener?.onResult(false, "init() has not been called yet")
            return
        }
        val context = params.context
        val moduleName = MiniGameBridgeConfig.getPluginModuleName(context)
        if (!SplitInstallManagerProvider.isModuleInstalled(context, moduleName)) {
            Log.w(TAG, "createApi: wmpf未安装，moduleName=$moduleName")
            listener?.onResult(false, "wmpf module not installed: $moduleName")
            return
        }
        try {
            val classLoader = context.applicationContext.classLoader
            // Loads and initialises the plugin class through the app class loader, which can see
            // installed split code, then reads the singleton's static INSTANCE field.
            val apiClass = Class.forName("com.tencent.wagameglobal.MiniGameApi", true, classLoader)
            val instance = apiClass.getField("INSTANCE").get(null) as IMiniGameApiInterface
            // Assigned before instance.init so the API is usable at once; if init or the cast
            // throws, the catch clears it again and reports state -1.
            wxaApi = instance
            instance.init(
                miniGameBuilder = params.builder,
                listener = listener,
            )
        } catch (e: Throwable) {
            wxaApi = null
            Log.e(TAG, "createApi: init error", e)
            PluginSdkInitReport(
                state = -1,
                errorMsg = e.message,
                isSuccess = false
            ).report()
            listener?.onResult(false, e.message)
            return
        }
        // The success report is sent only from the main process, whose name equals the package
        // name, and it reflects only that init returned.
        val currentProcess = ProcessUtils.safeGetProcessName(context)
        if (currentProcess == context.packageName) {
            PluginSdkInitReport(
                state = 0,
                errorMsg = "",
                isSuccess = true
            ).report()
        }
    }
}
