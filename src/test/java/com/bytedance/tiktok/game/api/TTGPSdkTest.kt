/*
 * Runs the TikTok game SDK under Robolectric against one shared MockWebServer and exercises its
 * login, share, jump, app-log, user-info and entitlement services. The companion's dispatcher
 * records each request with its decoded body in requests and answers by path, so tests check what
 * the SDK sent by searching that list. setUp points the SDK's base URL and log domains at the
 * server, stores a cached config in preferences and calls init before each test. Config fetches,
 * event flushes and the game timer finish on other threads, so tests wait with await before
 * asserting.
 */
package com.bytedance.tiktok.game.api

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import com.bytedance.tiktok.game.account.api.IAuthorizeService
import com.bytedance.tiktok.game.account.api.IDisplayApiService
import com.bytedance.tiktok.game.account.api.IEntitlementService
import com.bytedance.tiktok.game.account.api.model.EntitlementsResult
import com.bytedance.tiktok.game.account.api.model.UserInfoResponse
import com.bytedance.tiktok.game.api.base.IUserInfoManager
import com.bytedance.tiktok.game.api.callback.TTGPCallback
import com.bytedance.tiktok.game.api.model.UserInfo
import com.bytedance.tiktok.game.account.api.callback.AuthCallback
import com.bytedance.tiktok.game.account.api.model.AuthParams
import com.bytedance.tiktok.game.account.api.model.AuthResponse
import com.bytedance.tiktok.game.api.base.IJumpService
import com.bytedance.tiktok.game.api.callback.InitCallback
import com.bytedance.tiktok.game.api.model.AppConfig
import com.bytedance.tiktok.game.applog.api.IAppLogService
import com.bytedance.tiktok.game.applog.impl.core.AppLog
import com.bytedance.tiktok.game.common.network.NetworkService
import com.bytedance.tiktok.game.share.api.IShareService
import com.bytedance.tiktok.game.share.api.model.ShareParams
import com.bytedance.tiktok.game.share.api.model.ShareResponse
import com.tencent.minigame_bridge.FakeSplitInstall.Companion.app
import com.tencent.minigame_bridge.FakeSplitInstall.Companion.await
import com.tencent.minigame_bridge.FakeSplitInstall.Companion.setMetaData
import java.io.File
import java.security.MessageDigest
import java.util.Collections
import java.util.zip.GZIPInputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The TikTok game SDK as the login, share, jump and app-log plugins call it, with the servers faked. */
@RunWith(RobolectricTestRunner::class)
class TTGPSdkTest {
    companion object {
        /** One server for the class: the SDK's config is read once per process. */
        val requests: MutableList<Pair<RecordedRequest, String>> = Collections.synchronizedList(mutableListOf())
        /**
         * The retry test sets this on the test thread and the dispatcher reads it on the server's
         * thread, hence volatile. While it is true, every path containing app_log gets a 500.
         */
        @Volatile var collectorDown = false
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // Bodies sent with Content-Encoding gzip are inflated before they are
                    // recorded, so the app-log tests can search batches for event names as plain
                    // text. Other bodies are read as UTF-8.
                    val gzip = request.getHeader("Content-Encoding") == "gzip"
                    requests.add(request to if (gzip) GZIPInputStream(request.body.inputStream()).reader().readText() else request.body.readUtf8())
                    // This check runs before the normal answers, so a down collector fails only
                    // the app_log path. /service/2/log_settings/ does not contain app_log and is
                    // still answered.
                    if (collectorDown && request.path!!.contains("app_log")) return MockResponse().setResponseCode(500)
                    return MockResponse().setBody(when {
                        request.path == "/sdk/config/" -> """{"data":{"v1":"{\"tiktok_url\":\"tiktok-next://\"}"},"error":{"code":"ok","message":""}}"""
                        request.path!!.startsWith("/open/user/info/") -> """{"data":{"user":{"display_name":"Tester"}},"error":{"code":"ok"}}"""
                        // This returns one entitlement with id e1, which the entitlement test
                        // reads back. Any other path gets an empty JSON object.
                        request.path!!.startsWith("/open/game/entitlement/list/") -> """{"data":{"entitlements":[{"entitlement_id":"e1"}]},"error":{"code":"ok"}}"""
                        else -> "{}"
                    })
                }
            }
            start()
        }
    }

    private var initResult = ""
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Sets the metadata entry named by NetworkService.META_BASE_URL to the server's URL, which
        // sends the SDK's HTTP calls to the mock server.
        setMetaData(NetworkService.META_BASE_URL to server.url("/").toString())
        // The same server, without its trailing slash, serves as both the primary and the backup
        // log domain, so both URIs tried in the retry test land here.
        val domain = server.url("/").toString().trimEnd('/')
        val config = JSONObject().put("tiktok_url", "tiktok-test://").put("app_log_config", JSONObject()
            .put("app_id", "10").put("app_name", "game").put("log_domain", domain).put("backup_log_domain", domain))
        // commit writes synchronously, so init below finds this config under sdk_config in
        // ttgp_sdk_sp. Its app_id 10 is the aid the log-settings test expects.
        app.getSharedPreferences("ttgp_sdk_sp", 0).edit().putString("sdk_config", config.toString()).commit()
        // No user-info manager is passed here. The user-info test calls init again with one.
        TTGPSdk.init(app, AppConfig("app1", "ck1"), null, object : InitCallback {
            override fun onSuccess() { initResult = "ok" }
            override fun onFailed(errorCode: Int, errorMsg: String) { initResult = "$errorCode" }
        })
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the first init's config fetch runs in the background: let it finish within the test that started it
        await { requests.any { it.first.path == "/sdk/config/" } }
    }

    /**
     * Turns a lambda into the AuthCallback the authorize service needs, so tests can capture the
     * response in a local var.
     */
    private fun authInto(into: (AuthResponse) -> Unit) = object : AuthCallback {
        override fun onResponse(response: AuthResponse) = into(response)
    }

    /**
     * Registers a package with TikTok's package name in the shadow package manager, which moves
     * the login and share tests onto the in-app path.
     */
    private fun installTikTok() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.zhiliaoapp.musically" })

    /**
     * Returns the lowercase hex of the SHA-256 digest, two digits per byte, so the result is
     * always 64 characters. The login test compares it with the code_challenge sent in the URL.
     */
    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun initSucceedsAndFetchesTheSdkConfigWithASignedRequest() {
        assertEquals("ok", initResult)
        assertTrue(TTGPSdk.isInited())
        val (request, body) = requests.first { it.first.path == "/sdk/config/" }
        assertEquals("app1", request.getHeader("Ttgp-Sdk-Appid"))
        assertEquals(64, request.getHeader("Ttgp-Sdk-Signature")!!.length)
        assertEquals("300", request.getHeader("Ttgp-Sdk-Expire"))
        assertTrue(body.contains("ck1"))
    }

    @Test
    fun loginWithoutTheAppGoesThroughACustomTabWithPkce() {
        var response: AuthResponse? = null
        val auth = TTGPSdk.getService(IAuthorizeService::class.java)!!
        // A blank scope is answered synchronously with sdk_error_invalid_params.
        auth.authorize(activity, AuthParams(" ", "https://game.example/cb"), authInto { response = it })
        assertEquals("sdk_error_invalid_params", response!!.code)
        auth.authorize(activity, AuthParams("user.info.basic", "https://game.example/cb", "s1"), authInto { response = it })
        val url = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("www.tiktok.com", url.host)
        assertEquals("ck1", url.getQueryParameter("client_key"))

        // The redirect to the registered URI, carrying the code, the same state and the granted
        // scopes, completes the login. handleIntent returns true for it.
        assertTrue(auth.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/cb?code=abc&state=s1&scopes=user.info.basic"))))
        assertEquals("ok", response!!.code)
        assertEquals("abc", response!!.authCode)
        // The verifier returned with the code hashes to the code_challenge the URL carried, which
        // ties the two halves of the PKCE exchange together.
        assertEquals(url.getQueryParameter("code_challenge"), sha256(response!!.codeVerifier!!))
    }

    @Test
    fun loginThroughTheAppReturnsItsError() {
        installTikTok()
        var response: AuthResponse? = null
        val auth = TTGPSdk.getService(IAuthorizeService::class.java)!!
        auth.authorize(activity, AuthParams("user.info.basic", "https://game.example/cb"), authInto { response = it })
        // With TikTok installed, the SDK starts TikTok's authorize activity for a result instead
        // of a web page.
        val launched = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.zhiliaoapp.musically.openauthorize.AwemeAuthorizedActivity", launched.component!!.className)

        // These are the extras the test returns as TikTok's answer, with params type 2. The error
        // and its description come back as the response's code and message.
        val result = Bundle().apply {
            putInt("_bytedance_params_type", 2)
            putString("_bytedance_params_auth_error", "access_denied")
            putString("_bytedance_params_auth_error_description", "user canceled")
        }
        auth.handleIntent(Intent().putExtras(result))
        assertEquals("access_denied", response!!.code)
        assertEquals("user canceled", response!!.message)
    }

    @Test
    fun shareHandsTikTokAContentUriAndReturnsItsResult() {
        installTikTok()
        // The image sits in filesDir and reaches TikTok as a content URI under the share
        // FileProvider authority checked below.
        val image = File(app.filesDir, "shot.png").apply { writeText("png") }
        var response: ShareResponse? = null
        val share = TTGPSdk.getService(IShareService::class.java)!!
        share.share(activity, ShareParams(ShareParams.MEDIA_TYPE_IMAGE, listOf(image.path))) { response = it }
        val launched = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SEND, launched.action)
        assertEquals("image/*", launched.type)
        val uris = launched.extras!!.getStringArrayList("_aweme_open_sdk_params_image_path")!!
        assertTrue(uris[0].startsWith("content://com.welvatix.sgameGlobal.ttgp.share.fileprovider/"))

        share.handleIntent(Intent().putExtras(Bundle().apply {
            putInt("_aweme_open_sdk_params_type", 4)
            putInt("_aweme_open_sdk_params_error_code", 0)
        }))
        assertTrue(response!!.isSuccess)

        share.share(activity, ShareParams("gif", listOf(image.path))) { response = it }
        assertEquals("Unsupported mediaType: gif", response!!.errorMsg)

        // A share activity that can't be started is answered too.
        shadowOf(app).checkActivities(true)
        // checkActivities(true) makes Robolectric throw when an intent resolves to no activity.
        // The SDK turns that failure into sdk_error_runtime_error rather than leaving the callback
        // unanswered.
        share.share(activity, ShareParams(ShareParams.MEDIA_TYPE_IMAGE, listOf(image.path))) { response = it }
        assertEquals("sdk_error_runtime_error", response!!.sdkErrorCode)
    }

    @Test
    fun openTikTokUsesTheConfiguredSchema() {
        // The jump happens asynchronously, so the test waits for the started activity before
        // reading its data.
        TTGPSdk.getService(IJumpService::class.java)!!.openTikTok(activity)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("tiktok-test://", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun eventsGoToTheCollectorWithTheCommonParams() {
        await { AppLog.instance.eventSender != null }
        val appLog = TTGPSdk.getService(IAppLogService::class.java)!!
        appLog.onEvent("level_up", JSONObject().put("level", 3))
        // flushAsync sends the queued events on another thread. The test finds the batch in
        // requests by the event name in its decompressed body.
        appLog.flushAsync()
        await { requests.any { it.second.contains("level_up") } }
        val batch = JSONObject(requests.first { it.second.contains("level_up") }.second)
        assertEquals("/service/2/app_log/", requests.first { it.second.contains("level_up") }.first.path)
        // The batch's event_v3 array can hold other events as well, such as the game timer's, so
        // the test picks the level_up entry by name.
        val event = (0 until batch.getJSONArray("event_v3").length()).map { batch.getJSONArray("event_v3").getJSONObject(it) }
            .first { it.getString("event") == "level_up" }
        assertEquals(3, event.getJSONObject("params").getInt("level"))
        // ttop_app_id, taken from AppConfig's app id, sits in the event's params next to the
        // game's own level.
        assertEquals("app1", event.getJSONObject("params").getString("ttop_app_id"))
        assertEquals(appLog.getDeviceId(), batch.getJSONObject("header").getString("device_id"))
        // the game timer's first tick (about 1 s after AppLog starts) goes the same way
        await { appLog.flushAsync(); requests.any { it.second.contains("ttgp_sdk_game_timer") } }
        assertTrue(requests.any { it.second.contains("\"active_duration\"") })
    }

    @Test
    fun appLogInitFetchesTheLogSettings() {
        // AppLog fetches its log settings without being asked once the SDK is up. The body carries
        // app_id 10 from the stored config as aid.
        await { requests.any { it.first.path == "/service/2/log_settings/" } }
        assertTrue(requests.any { it.first.path == "/service/2/log_settings/" && it.second.contains("\"aid\":\"10\"") })
    }

    @Test
    fun aBatchTheCollectorRefusesIsRetriedOnBothUrisAndSentOnTheNextFlush() {
        await { AppLog.instance.eventSender != null }
        val appLog = TTGPSdk.getService(IAppLogService::class.java)!!
        fun tries() = requests.count { it.second.contains("retry_me") }
        // From here on, every app_log request gets a 500 until the flag is cleared.
        collectorDown = true
        appLog.onEvent("retry_me", null)
        appLog.flushAsync()
        await { tries() == 4 }
        assertEquals(4, tries()) // primary and backup URI, each tried twice (one retry)
        collectorDown = false
        // Once the collector answers again, the kept batch goes out on the next flush with exactly
        // one more try, five in all.
        appLog.flushAsync()
        await { tries() == 5 }
        assertEquals(5, tries())
    }

    @Test
    fun userInfoAndEntitlementsAreFetchedWithTheLoggedInUsersToken() {
        // Calls init again, now with a user-info manager that reports token tok1 and open id
        // open1. The display and entitlement services use that token in their requests.
        TTGPSdk.init(app, AppConfig("app1", "ck1"), object : IUserInfoManager {
            override fun getUserInfo(callback: (UserInfo?) -> Unit) = callback(UserInfo("tok1", "open1"))
        }, null)
        var user: UserInfoResponse? = null
        TTGPSdk.getService(IDisplayApiService::class.java)!!.getUserInfo(emptySet(), object : TTGPCallback<UserInfoResponse> {
            override fun onResponse(response: UserInfoResponse) { user = response }
        })
        var entitlements: EntitlementsResult? = null
        TTGPSdk.getService(IEntitlementService::class.java)!!.getEntitlementList(object : TTGPCallback<EntitlementsResult> {
            override fun onResponse(response: EntitlementsResult) { entitlements = response }
        })
        await { user != null && entitlements != null }
        assertEquals("Tester", user!!.data!!.user.displayName)
        assertEquals("e1", entitlements!!.entitlements[0].entitlementId)
        // The user-info request carries the logged-in user's token as a Bearer Authorization
        // header.
        assertEquals("Bearer tok1", requests.last { it.first.path!!.startsWith("/open/user/info/") }.first.getHeader("Authorization"))
    }
}
