package com.welvatix.Common

import android.app.Activity
import android.widget.TextView
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.tencent.minigame.wrapper.extendcommon.report.OfflineReportUtil
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchClient
import com.tencent.minigame_bridge.DownloadLoadingActivity
import com.tencent.minigame_bridge.FakeSplitInstall
import com.tencent.minigame_bridge.FakeSplitInstall.Companion.app
import com.tencent.minigame_bridge.FakeSplitInstall.Companion.await
import com.tencent.minigame_bridge.R
import com.tencent.minigame_bridge.WxaApiManager
import com.unity3d.player.UnityPlayer
import java.util.Collections
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The mini-game bridge as the game's C# side calls it, with the split and the servers faked. */
@RunWith(RobolectricTestRunner::class)
class WMPFBridgeTest {
    private val server = MockWebServer()
    private val requests = Collections.synchronizedList(mutableListOf<RecordedRequest>())
    private var switchAnswer = MockResponse().setBody("""{"errcode":0,"data":{"is_disabled":false}}""")
    private lateinit var splits: FakeSplitInstall

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                return if (request.path == "/switch") switchAnswer else MockResponse()
            }
        }
        server.start()
        FakeSplitInstall.setMetaData(
            MiniGameSwitchClient.META_KEY_SWITCH_HOST_URL to server.url("/switch").toString(),
            OfflineReportUtil.META_KEY_REPORT_URL to server.url("/report").toString(),
        )
        splits = FakeSplitInstall()
        WxaApiManager::class.java.getDeclaredField("wxaApi").apply { isAccessible = true }.set(WxaApiManager, null)
        UnityPlayer.sentMessages.clear()
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.shutdown()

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
        assertEquals(32, switchRequest.getHeader("X-SDK-Sig")!!.length)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DownloadLoadingActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(DownloadLoadingActivity::class.java, intent).setup().get()
        await()
        assertEquals(1, splits.started)
        splits.emit(SplitInstallSessionStatus.DOWNLOADING, 512 * 1024, 2048 * 1024)
        await()
        assertTrue(page.findViewById<TextView>(R.id.tv_progress)!!.text.endsWith("25%"))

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
        assertEquals(0, splits.started)
    }

    @Test
    fun installedSplitLaunchesThroughTheRuntimeWithTheGamesAuthCode() {
        splits.installed += "plugin_wmpf"
        WMPFBridge.init("host1", "ilink1", 1, "ad1", false)
        await { requests.any { it.path == "/report" } }
        val report = JSONObject(requests.first { it.path == "/report" }.body.readUtf8()).getJSONArray("report_list")
        assertEquals(38926, report.getJSONObject(0).getInt("log_id"))

        WMPFBridge.openMiniGame("wx2")
        await()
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
        assertFalse(WMPFBridge.pauseDownload())
        WMPFBridge.downloadModule(false)
        await { splits.started == 1 }
        // a failed switch request falls back to the default (enabled): the download starts, with no page
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        splits.emit(SplitInstallSessionStatus.DOWNLOADING, 1024, 4096)
        await()
        assertEquals(25, sent("onDownloadProgress")!!.getInt("progress"))

        assertTrue(WMPFBridge.pauseDownload())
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
        assertEquals("", WMPFBridge.getSDKVersion())
    }
}
