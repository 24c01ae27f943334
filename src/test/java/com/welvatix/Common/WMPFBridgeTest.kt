/*
 * Tests WMPFBridge, the static calls the game's script side makes for mini-games, with a fake
 * split installer and one MockWebServer answering both the switch and the report URLs. setUp
 * routes both URLs to the server through FakeSplitInstall's metadata, clears WxaApiManager's
 * cached wxaApi, cancels any download left over, waits for pending work, and gives UnityPlayer a
 * fresh activity. Tests call the bridge, step the fake installer through session states with emit,
 * and check the JSON answers read by sent, the recorded requests, started activities, toasts and
 * the failed-report preferences.
 */
package com.welvatix.Common

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.tencent.minigame.wrapper.extendcommon.report.OfflineReportUtil
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchClient
import com.tencent.minigame_bridge.DFMPreDownloadController
import com.tencent.minigame_bridge.DownloadLoadingActivity
import com.tencent.minigame_bridge.DownloadModuleController
import com.tencent.minigame_bridge.FakeSplitInstall
import com.tencent.minigame_bridge.FakeSplitInstall.Companion.app
import com.tencent.minigame_bridge.FakeSplitInstall.Companion.await
import com.tencent.minigame_bridge.OrbitAnimView
import com.tencent.minigame_bridge.R
import com.tencent.minigame_bridge.WxaApiManager
import com.unity3d.player.UnityPlayer
import java.time.Duration
import java.util.Collections
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

/** The mini-game bridge as the game's C# side calls it, with the split and the servers faked. */
@RunWith(RobolectricTestRunner::class)
class WMPFBridgeTest {
    /**
     * JUnit 4 makes a new instance per test, so each test has its own server and request list.
     */
    private val server = MockWebServer()
    /**
     * The dispatcher adds requests on the server's threads while the test reads the list.
     */
    private val requests = Collections.synchronizedList(mutableListOf<RecordedRequest>())
    /**
     * Volatile because the dispatcher reads it on a server thread after the test writes it.
     */
    @Volatile private var reportDown = false
    /**
     * The default switch answer is enabled; tests replace it before the bridge asks.
     */
    private var switchAnswer = MockResponse().setBody("""{"errcode":0,"data":{"is_disabled":false}}""")
    private lateinit var splits: FakeSplitInstall

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // /switch gets the current switch answer; every other path, the report, gets 500
                // while reportDown is set and 200 otherwise.
                return if (request.path == "/switch") switchAnswer else MockResponse().setResponseCode(if (reportDown) 500 else 200)
            }
        }
        server.start()
        FakeSplitInstall.setMetaData(
            MiniGameSwitchClient.META_KEY_SWITCH_HOST_URL to server.url("/switch").toString(),
            OfflineReportUtil.META_KEY_REPORT_URL to server.url("/report").toString(),
        )
        splits = FakeSplitInstall()
        // WxaApiManager is a Kotlin object, so its instance is the receiver; clearing wxaApi stops
        // one test reusing another's API.
        WxaApiManager::class.java.getDeclaredField("wxaApi").apply { isAccessible = true }.set(WxaApiManager, null)
        DownloadModuleController.finishCanceled("reset between tests")
        DownloadModuleController.downloadUiListener = null
        WxaApiManager.setDownloadListener(null)
        await()
        UnityPlayer.sentMessages.clear()
        // A fresh current activity, so no test inherits one an earlier test built.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Last message whose method field matches, with its payload parsed as JSON; null when there is
     * none.
     */
    private fun sent(method: String) = UnityPlayer.sentMessages.lastOrNull { it[1] == method }?.let { JSONObject(it[2]) }

    @Test
    fun initWithoutTheSplitAnswersTheGame() {
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        await()
        val result = sent("onInitResult")!!
        assertFalse(result.getBoolean("success"))
        assertEquals("wmpf module not installed: plugin_wmpf", result.getString("errMsg"))
        assertEquals("WMPFMiniGameSys", UnityPlayer.sentMessages.last()[0])
    }

    @Test
    fun openMiniGameChecksTheSwitchDownloadsTheSplitAndAnswersTheGame() {
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        WMPFBridge.openMiniGame("wx1")
        await { shadowOf(app).peekNextStartedActivity() != null }
        val switchRequest = requests.first { it.path == "/switch" }
        assertEquals("host1", JSONObject(switchRequest.body.readUtf8()).getString("host_appid"))
        // Only the signature header's length is fixed by the test: 32 characters.
        assertEquals(32, switchRequest.getHeader("X-SDK-Sig")!!.length)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DownloadLoadingActivity::class.java.name, intent.component!!.className)
        // Robolectric does not start the page, so it is built from the exact intent the bridge
        // started.
        val page = Robolectric.buildActivity(DownloadLoadingActivity::class.java, intent).setup().get()
        await()
        assertEquals(1, splits.started)
        // 512 KiB of 2048 KiB is 25%, the ending the progress text must show.
        splits.emit(SplitInstallSessionStatus.DOWNLOADING, 512 * 1024, 2048 * 1024)
        await()
        assertTrue(page.findViewById<TextView>(R.id.tv_progress)!!.text.endsWith("25%"))

        // The module is marked installed before INSTALLED is emitted, so the bridge finds it when
        // it reacts.
        splits.installed += "plugin_wmpf"
        splits.emit(SplitInstallSessionStatus.INSTALLED)
        await { sent("onLaunchResult") != null }
        // the runtime stand-in loads but reports itself not available
        val launch = sent("onLaunchResult")!!
        assertEquals(-302, launch.getInt("code"))
        assertEquals("wx1", launch.getString("appId"))
    }

    @Test
    fun openMiniGameWhenTheSwitchIsOffShowsTheToastAndAnswersMinus101() {
        switchAnswer = MockResponse().setBody("""{"errcode":0,"data":{"is_disabled":true}}""")
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        WMPFBridge.openMiniGame("wx1")
        await { sent("onLaunchResult") != null }
        assertEquals(-101, sent("onLaunchResult")!!.getInt("code"))
        assertEquals(app.getString(R.string.minigame_switch_disabled_toast), ShadowToast.getTextOfLatestToast())
        // a failing switch server keeps the last answer (off), not the default (on)
        switchAnswer = MockResponse().setResponseCode(500)
        UnityPlayer.sentMessages.clear()
        WMPFBridge.openMiniGame("wx1")
        await { sent("onLaunchResult") != null }
        assertEquals(-101, sent("onLaunchResult")!!.getInt("code"))
        // With the switch off, neither call starts a download.
        assertEquals(0, splits.started)
    }

    @Test
    fun aFailedDownloadShowsRetryWhichDownloadsAgain() {
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        WMPFBridge.openMiniGame("wx1")
        await { shadowOf(app).peekNextStartedActivity() != null }
        val page = Robolectric.buildActivity(DownloadLoadingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        await()
        splits.emit(SplitInstallSessionStatus.FAILED)
        await()
        val retry = page.findViewById<TextView>(R.id.btn_try_again)!!
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()
        await()
        // Retry starts a second download session and hides the button again.
        assertEquals(2, splits.started)
        assertEquals(View.GONE, retry.visibility)

        // The loading animation, detached and attached again at the same size, shows its images again.
        val orbit = page.findViewById<OrbitAnimView>(R.id.orbit_anim_view)!!
        val parent = orbit.parent as ViewGroup
        val index = parent.indexOfChild(orbit)
        parent.removeView(orbit)
        parent.addView(orbit, index)
        // Child 1 must be an ImageView; its drawable is polled because it is set after the view is
        // attached again.
        val orbitImage = orbit.getChildAt(1) as ImageView
        await { orbitImage.drawable != null }
        assertNotNull(orbitImage.drawable)
    }

    @Test
    fun preDownloadWaitsForBatteryThenDownloadsSilentlyOnWifi() {
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        val finished = DFMPreDownloadController::class.java.getDeclaredField("finished").apply { isAccessible = true }
        // 900,000 of 1,000,000 blocks free and available, so between passes only the battery level
        // changes.
        ShadowStatFs.registerStats(app.filesDir, 1_000_000, 900_000, 900_000)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // Each pair is battery level and the downloads expected after it: 30% starts none, 80%
        // starts one; with scale 100 the level is a percentage.
        for ((level, downloads) in listOf(30 to 0, 80 to 1)) {
            // The controller's finished flag is cleared each pass so schedule can run again.
            finished.setBoolean(DFMPreDownloadController, false)
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
            DFMPreDownloadController.schedule(app, 0)
            await { splits.started == downloads }
            assertEquals(downloads, splits.started)
        }
        // No loading page was started, so the download ran without UI.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun installedSplitLaunchesThroughTheRuntimeWithTheGamesAuthCode() {
        splits.installed += "plugin_wmpf"
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        // A download report cached by an earlier test in this JVM may be retried first: look for the init report.
        fun initReported() = requests.toList().filter { it.path == "/report" }.any {
            // The body is cloned because reading a buffer consumes it, and the check runs on every
            // poll; it matches the report whose log_id is 38926.
            val list = JSONObject(it.body.clone().readUtf8()).getJSONArray("report_list")
            (0 until list.length()).any { i -> list.getJSONObject(i).getInt("log_id") == 38926 }
        }
        await { initReported() }
        assertTrue(initReported())

        WMPFBridge.openMiniGame("wx2")
        await()
        // The bridge asks the game for an auth code and holds the launch result until
        // provideAuthCode is called.
        assertTrue(sent("onRequestAuthCode") != null)
        assertEquals(null, sent("onLaunchResult"))
        WMPFBridge.provideAuthCode("c0de")
        assertEquals(-1, sent("onLaunchResult")!!.getInt("code"))
        assertTrue(WMPFBridge.isModuleInstalled())
        assertTrue(WMPFBridge.closeGame("wx2", false))
    }

    @Test
    fun silentDownloadReportsProgressAndEndsCanceledWhenTheGamePausesIt() {
        switchAnswer = MockResponse().setResponseCode(500)
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        assertFalse(WMPFBridge.isModuleInstalled())
        // With nothing downloading, pause has nothing to cancel and answers false.
        assertFalse(WMPFBridge.pauseDownload())
        WMPFBridge.downloadModule(false)
        await { splits.started == 1 }
        // a failed switch request falls back to the default (enabled): the download starts, with no page
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        splits.emit(SplitInstallSessionStatus.DOWNLOADING, 1024, 4096)
        await()
        // 1024 of 4096 bytes is 25.
        assertEquals(25, sent("onDownloadProgress")!!.getInt("progress"))

        assertTrue(WMPFBridge.pauseDownload())
        // Pausing cancels the session once; the CANCELED state is then emitted by the test.
        assertEquals(1, splits.canceled)
        splits.emit(SplitInstallSessionStatus.CANCELED)
        await()
        assertEquals("CANCELED", sent("onDownloadProgress")!!.getString("state"))
        val result = sent("onDownloadResult")!!
        assertFalse(result.getBoolean("success"))
        assertEquals("Module download canceled", result.getString("errMsg"))
    }

    @Test
    fun loginWithoutTheRuntimeFailsAndClosingIsRefused() {
        WMPFBridge.checkAndLogin()
        assertEquals("Plugin not loaded", sent("onLoginResult")!!.getString("errMsg"))
        assertFalse(WMPFBridge.closeGame("wx1", true))
        // Without a loaded runtime the SDK version is empty.
        assertEquals("", WMPFBridge.getSDKVersion())
    }

    @Test
    fun aDownloadReportTheServerRefusedIsSentAgainAfterTheNextInit() {
        val cache = app.getSharedPreferences("minigame_failed_report_cache", 0)
        reportDown = true
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        // The refused report is cached under failed_report_37836 in this preference file.
        await { cache.contains("failed_report_37836") }
        assertTrue(cache.contains("failed_report_37836"))
        reportDown = false
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        // Advances the main looper's clock six seconds so posts delayed up to that time run before
        // the cache is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        await { !cache.contains("failed_report_37836") }
        assertFalse(cache.contains("failed_report_37836"))
    }
}
