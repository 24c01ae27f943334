package com.tencent.minigame_bridge

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import androidx.annotation.VisibleForTesting
import java.util.concurrent.atomic.AtomicReference

/**
 * State lives in a process-wide object, so there is at most one pre-download attempt per process.
 */
object DFMPreDownloadController {

    private const val TAG = "PreDownloadController"

    @Volatile private var finished = false
    @Volatile private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val delayedRunnable = AtomicReference<Runnable?>()

    /**
     * Minimum battery level required to trigger pre-download (percentage).
     */
    private const val MIN_BATTERY_PERCENT = 50

    /**
     * Minimum available internal storage space required to trigger pre-download (bytes).
     */
    private const val MIN_FREE_STORAGE_BYTES = 1024L * 1024L * 1024L

    /**
     * Schedule the pre-download check after the given delay on the main thread.
     *
     * All conditions are checked together only after the delayed execution:
     * - The plugin module must not be installed yet.
     * - Battery must be at least [MIN_BATTERY_PERCENT] and available storage must be at
     *   least [MIN_FREE_STORAGE_BYTES], otherwise the pre-download is aborted.
     * - The device must be connected to Wi-Fi.
     *
     * If Wi-Fi is not available at that time, a network listener is registered to wait
     * for a Wi-Fi connection. When the Wi-Fi connection becomes available, battery and
     * storage are checked again before a silent download (without UI) is started.
     */
    fun schedule(context: Context, delayMs: Long) {
        val appContext = context.applicationContext
        val pluginName = MiniGameBridgeConfig.getPluginModuleName(appContext)
        // An installed module ends the attempt for good, because cancel sets finished.
        if (SplitInstallManagerProvider.isModuleInstalled(appContext, pluginName)) {
            cancel(appContext)
            return
        }

        // finished only ever goes from false to true here, so after any outcome later calls do
        // nothing.
        if (finished) return

        val runnable = Runnable {
            // The slot is cleared before evaluating so a later schedule can post again while
            // finished is still false.
            delayedRunnable.set(null)
            evaluateAndStart(appContext)
        }

        // Only one delayed check may be pending; a second call while one waits is ignored, along
        // with its delay.
        if (!delayedRunnable.compareAndSet(null, runnable)) return

        if (delayMs <= 0L) {
            handler.post(runnable)
        } else {
            handler.postDelayed(runnable, delayMs)
        }
    }

    /**
     * Evaluate all baseline conditions (battery, storage, network) together and either
     * start or abort silent pre-download. Intended to be called after the configured delay.
     */
    private fun evaluateAndStart(appContext: Context) {
        // Conditions are re-read after the delay because install state, battery and storage may
        // have changed meanwhile.
        if (finished) return

        val pluginName = MiniGameBridgeConfig.getPluginModuleName(appContext)
        if (SplitInstallManagerProvider.isModuleInstalled(appContext, pluginName)) {
            finished = true
            unregisterNetworkListener(appContext)
            return
        }

        val storageOk = isStorageSufficient(appContext)
        val batteryOk = isBatteryHealthy(appContext)
        val wifiConnected = isWifiConnected(appContext)

        if (!batteryOk || !storageOk) {
            Log.w(TAG, "evaluate: battery/storage not satisfied, abort pre-download")
            finished = true
            unregisterNetworkListener(appContext)
            return
        }

        if (wifiConnected) {
            finished = true
            unregisterNetworkListener(appContext)
            startSilentDownload(appContext)
        } else {
            registerWifiListener(appContext)
        }
    }

    private fun registerWifiListener(appContext: Context) {
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return
        // A single callback is kept, so repeated evaluations while waiting do not stack listeners.
        if (networkCallback != null) return

        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        val callback = object : ConnectivityManager.NetworkCallback() {
            // onAvailable may fire for several networks; the finished check in onWifiAvailable
            // lets only the first start a download.
            override fun onAvailable(network: Network) {
                // Ensure the post-wait evaluation is executed on main thread.
                handler.post { onWifiAvailable(appContext) }
            }
        }

        try {
            connectivityManager.registerNetworkCallback(request, callback)
            // Stored only after registration succeeds; if it throws, nothing is waiting and
            // finished stays false until another schedule call.
            networkCallback = callback
        } catch (e: Exception) {
            Log.w(TAG, "registerNetworkCallback error", e)
        }
    }

    private fun onWifiAvailable(appContext: Context) {
        if (finished) return

        val pluginName = MiniGameBridgeConfig.getPluginModuleName(appContext)
        if (SplitInstallManagerProvider.isModuleInstalled(appContext, pluginName)) {
            finished = true
            unregisterNetworkListener(appContext)
            return
        }

        // First re-check storage and battery status at the time Wi-Fi becomes available.
        val storageOk = isStorageSufficient(appContext)
        val batteryOk = isBatteryHealthy(appContext)
        if (!batteryOk || !storageOk) {
            Log.w(TAG, "onWifiAvailable: battery/storage not satisfied, abort")
            finished = true
            unregisterNetworkListener(appContext)
            return
        }

        // finished is set and the listener removed before starting, so any onAvailable post still
        // queued returns early.
        finished = true
        unregisterNetworkListener(appContext)
        startSilentDownload(appContext)
    }

    /**
     * Check whether the device is currently on Wi‑Fi by inspecting the active network.
     */
    @VisibleForTesting
    internal fun isWifiConnected(appContext: Context): Boolean {
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        return try {
            // activeNetwork and getNetworkCapabilities need API 23; older releases fall back to
            // NetworkInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork ?: return false
                val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                @Suppress("DEPRECATION")
                val info = connectivityManager.activeNetworkInfo
                info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
            }
        } catch (e: Exception) {
            Log.w(TAG, "isWifiConnected error", e)
            false
        }
    }

    private fun startSilentDownload(appContext: Context) {
        // Posting defers the download until the current main-thread task, including the
        // unregister, has finished.
        handler.post {
            DownloadModuleController.downloadModule(appContext, false, null)
        }
    }

    private fun unregisterNetworkListener(appContext: Context) {
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val cb = networkCallback ?: return
        try {
            connectivityManager?.unregisterNetworkCallback(cb)
        } catch (e: Exception) {
            Log.w(TAG, "unregisterNetworkCallback error", e)
        } finally {
            // The reference is cleared even when unregistering throws, so the same callback is
            // never unregistered twice.
            networkCallback = null
        }
    }

    fun cancel(context: Context) {
        val appContext = context.applicationContext
        delayedRunnable.getAndSet(null)?.also { handler.removeCallbacks(it) }
        unregisterNetworkListener(appContext)
        // After cancel, finished is always true, so neither schedule nor a pending callback can
        // start a download.
        if (!finished) {
            finished = true
        }
    }

    /**
     * Determine whether the battery condition is satisfied for pre-download.
     * Uses the initial ACTION_BATTERY_CHANGED broadcast to read level & scale.
     */
    @VisibleForTesting
    internal fun isBatteryHealthy(appContext: Context): Boolean {
        return try {
            // A null receiver only returns the sticky battery broadcast and registers nothing, so
            // there is nothing to unregister.
            val intent = appContext.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            if (intent == null) {
                Log.w(TAG, "isBatteryHealthy: battery intent is null, abort")
                return false
            }

            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // Missing extras read as -1, and a zero scale would divide by zero, so both count as
            // failure.
            if (level < 0 || scale <= 0) {
                Log.w(TAG, "isBatteryHealthy: invalid level=$level, scale=$scale, abort")
                false
            } else {
                // Multiplying first keeps precision: level 45 of scale 90 gives 50 and passes,
                // while 99 of 200 gives 49 and fails.
                val percent = (level * 100) / scale
                percent >= MIN_BATTERY_PERCENT
            }
        } catch (e: Exception) {
            Log.w(TAG, "isBatteryHealthy error", e)
            false
        }
    }

    /**
     * Determine whether the available internal storage is at least [MIN_FREE_STORAGE_BYTES].
     * Uses StatFs on the internal data partition.
     */
    @VisibleForTesting
    internal fun isStorageSufficient(appContext: Context): Boolean {
        return try {
            // filesDir lies on the internal data partition, and the data directory is used only if
            // it is null.
            val dir = appContext.filesDir ?: Environment.getDataDirectory()
            val stat = StatFs(dir.absolutePath)
            val availableBytes = stat.availableBytes
            availableBytes >= MIN_FREE_STORAGE_BYTES
        } catch (e: Exception) {
            Log.w(TAG, "isStorageSufficient error", e)
            false
        }
    }

}
