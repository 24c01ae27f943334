/*
 * Opens an external app with a view intent built from the SDK config's URL. openTikTok gets the
 * SDK config the same way ConfigService does, picks the URI, and wraps the launch in a
 * JumpLaunchTask. runOnMain then runs that task on the main thread. launchTikTok starts the
 * activity and logs and swallows any failure, so callers get no signal of success or failure.
 */
package com.bytedance.tiktok.game.common.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bytedance.tiktok.game.api.base.AbsLifecycleService
import com.bytedance.tiktok.game.api.base.IJumpService
import com.bytedance.tiktok.game.api.utils.SdkSafe
import com.bytedance.tiktok.game.common.config.ConfigManager
import com.bytedance.tiktok.game.common.config.SDKConfig

class JumpService : AbsLifecycleService(), IJumpService {

    companion object {
        private const val TAG = "JumpService"
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun openTikTok(context: Context) {
        val onConfigReady: (SDKConfig) -> Unit = onConfigReady@{ sdkConfig ->
            val schema = sdkConfig.tiktokUrl.takeIf { it.isNotBlank() } ?: "snssdk1233://"
            runOnMain(JumpLaunchTask(this, context, schema))
        }

        val cached = ConfigManager.sdkConfig
        if (cached != null) {
            onConfigReady(cached)
            return
        }
        // Re-check under the lock; queue the callback if the config has not arrived yet.
        synchronized(ConfigManager) {
            val atLock = ConfigManager.sdkConfig
            if (atLock != null) {
                onConfigReady(atLock)
            } else {
                ConfigManager.pendingCallbacks.add(onConfigReady)
            }
        }
    }

    internal fun launchTikTok(context: Context, schema: String) {
        try {
            if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                Log.w(TAG, "openTikTok: activity is finishing/destroyed, abort.")
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schema)).apply {
                // A non-Activity context, such as the application context, has no task of its own,
                // so Android requires NEW_TASK to start an activity from it.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (t: Throwable) {
            // This also covers the case where no installed app handles the URI, which Android
            // reports by throwing from startActivity.
            SdkSafe.logRuntime(TAG, t)
        }
    }

    private fun runOnMain(action: () -> Unit) {
        // On the main thread the action runs inline and finishes before openTikTok returns; on
        // other threads it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post { action() }
    }
}
