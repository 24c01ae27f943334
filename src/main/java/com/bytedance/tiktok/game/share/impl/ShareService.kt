/*
 * Launches a media share to TikTok apps and routes the result back to one pending callback. share
 * stores the callback and a launcher bound to the activity, validates the parameters, and reads
 * the client key from the config service. It then maps the media type and format to SDK constants,
 * turns file paths into content URIs, and hands a ShareRequest to the launcher. The app must later
 * pass the returning Intent to handleIntent, which parses it and delivers the outcome through
 * onResponse, as every early failure does.
 */
package com.bytedance.tiktok.game.share.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import com.bytedance.tiktok.game.api.TTGPSdk
import com.bytedance.tiktok.game.api.base.AbsLifecycleService
import com.bytedance.tiktok.game.api.base.IConfigService
import com.bytedance.tiktok.game.api.utils.SdkSafe
import com.bytedance.tiktok.game.share.api.IShareService
import com.bytedance.tiktok.game.share.api.callback.ShareCallback
import com.bytedance.tiktok.game.share.api.model.ShareParams
import com.bytedance.tiktok.game.share.api.model.ShareResponse
import com.bytedance.tiktok.game.share.impl.internal.ShareContentType
import com.bytedance.tiktok.game.share.impl.internal.ShareScreenMode
import com.bytedance.tiktok.game.share.impl.internal.SystemShareLauncher
import com.tiktok.open.sdk.share.ShareRequest
import com.tiktok.open.sdk.share.model.MediaContent
import java.io.File

/**
 * 分享服务实现。
 * 内部使用 SystemShareLauncher 发起分享。
 */
class ShareService : AbsLifecycleService(), IShareService {

    companion object {
        private const val TAG = "ShareService"

        /** TikTok 系列包名（用于 URI 授权） */
        private val TIKTOK_PACKAGES = listOf(
            "com.zhiliaoapp.musically",
            "com.ss.android.ugc.trill",
        )
    }

    /**
     * Callback for the share in flight; each new share call replaces it, and onResponse clears it
     * after delivering.
     */
    private var mCallback: ShareCallback? = null

    /**
     * Set by every share call, even one that then fails validation; until then handleIntent
     * ignores all intents.
     */
    private var shareApi: SystemShareLauncher? = null

    override fun onInit(context: Context) {
    }

    /**
     * 发起媒体分享。
     */
    override fun share(activity: Activity, params: ShareParams, callback: ShareCallback) {
        try {
            mCallback = callback

            shareApi = SystemShareLauncher(activity)

            // 参数校验
            if (!params.validateFields()) {
                onResponse(
                    ShareResponse(-1, -1, "validateFields: invalid parameters")
                )
                return
            }

            // 获取应用配置
            val configService = TTGPSdk.getService(IConfigService::class.java)
            // A missing config service and a missing app config both produce the same
            // not-initialized response.
            val appConfig = configService?.getAppConfig()
            if (appConfig == null) {
                onResponse(
                    ShareResponse(-1, -1, "SDK not initialized. Call TTGPSdk.init() first.", "sdk_error_sdk_not_init")
                )
                return
            }

            // 构建 TikTok 分享内容
            val contentType = when (params.mediaType) {
                ShareParams.MEDIA_TYPE_IMAGE -> ShareContentType.IMAGE
                ShareParams.MEDIA_TYPE_VIDEO -> ShareContentType.VIDEO
                else -> {
                    onResponse(ShareResponse(-1, -1, "Unsupported mediaType: ${params.mediaType}"))
                    return
                }
            }

            // 将文件路径转换为 content:// URI 并授予 TikTok 包读取权限
            val uris = convertToContentUris(activity, params.mediaPaths)

            val mediaContent = MediaContent(
                contentType,
                ArrayList(uris)
            )

            // 构建 TikTok ShareRequest
            val screenMode = when (params.shareFormat) {
                // Any other value, including a misspelled format, falls back to the default screen
                // mode.
                ShareParams.SHARE_FORMAT_GREEN_SCREEN -> ShareScreenMode.GREEN_SCREEN
                else -> ShareScreenMode.DEFAULT
            }
            // A null packageName or resultActivityFullPath is passed as an empty string.
            val shareRequest = ShareRequest(
                appConfig.clientKey,
                mediaContent,
                screenMode,
                params.packageName ?: "",
                params.resultActivityFullPath ?: "",
            )

            shareApi?.share(shareRequest)
        } catch (e: Throwable) {
            // The error is reported through the callback parameter directly, and mCallback is then
            // cleared so a later intent delivers nothing.
            SdkSafe.logRuntime(TAG, e)
            SdkSafe.safeDeliver(TAG) {
                callback.onResponse(ShareResponse(-1, -1, "SDK Internal error", "sdk_error_runtime_error"))
            }
            mCallback = null
        }
    }

    /**
     * 处理分享结果 Intent。
     */
    override fun handleIntent(intent: Intent): Boolean {
        try {
            if (shareApi != null) {
                // A null parse result, such as from an unrelated intent, delivers nothing and
                // leaves the callback pending.
                val result = SystemShareLauncher.parseShareResult(intent)
                if (result != null) {
                    val response = ShareResponse(
                        errorCode = result.errorCode,
                        subErrorCode = result.subErrorCode ?: 0,
                        errorMsg = result.errorMsg,
                    )
                    onResponse(response)
                }
            }
            // True means no exception was thrown, not that a share result was found.
            return true
        } catch (e: Throwable) {
            SdkSafe.logRuntime(TAG, e)
            SdkSafe.safeDeliver(TAG) {
                mCallback?.onResponse(ShareResponse(-1, -1, "SDK Internal error", "sdk_error_runtime_error"))
                mCallback = null
            }
            return false
        }
    }

    /**
     * 将文件路径转换为 content:// URI，并为所有已知 TikTok 包授予读取权限。
     * 跳过已经是 content:// URI 的路径。
     */
    private fun convertToContentUris(context: Context, paths: List<String>): List<String> {
        // For package com.example.game this gives com.example.game.ttgp.share.fileprovider, which
        // must match a FileProvider authority that the app registers.
        val authority = "${context.packageName}.ttgp.share.fileprovider"
        // The output keeps input order, with exactly one entry for each path, including failed
        // ones.
        val result = ArrayList<String>(paths.size)
        for (path in paths) {
            // Paths that are already content URIs pass through unchanged and get no permission
            // grant.
            if (path.startsWith("content://")) {
                result.add(path)
                continue
            }
            try {
                val uri = FileProvider.getUriForFile(context, authority, File(path))
                // 为所有 TikTok 包授予读取权限，无论分享给哪个 TikTok 应用都能访问
                for (pkg in TIKTOK_PACKAGES) {
                    // Both known packages get read access because the receiving app is not known
                    // at this point.
                    context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                result.add(uri.toString())
            } catch (e: Exception) {
                // getUriForFile throws when the file lies outside the provider's configured paths;
                // the raw path is then passed on as given.
                Log.w(TAG, "convertToContentUris: failed for $path, using original", e)
                result.add(path)
            }
        }
        return result
    }

    /**
     * Delivers to the stored callback and then clears it, so a repeated result with no new share
     * call reaches no callback.
     */
    private fun onResponse(response: ShareResponse) {
        SdkSafe.safeDeliver(TAG) {
            mCallback?.onResponse(response)
            mCallback = null
        }
    }
}
