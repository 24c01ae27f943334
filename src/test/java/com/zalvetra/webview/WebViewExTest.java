/*
 * Exercises the in-game web view helper on a Robolectric-built Unity player activity, judging it
 * by the messages it leaves in UnityPlayer.sentMessages. The tests cover page placement, the URL
 * bridge between page and game, page-load timers, the load timeout, the resource cache and
 * screenshot detection through a test-only media provider. Main-looper work runs only when a test
 * idles the looper, so calls that touch views are followed by an idle before asserting.
 */
package com.zalvetra.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebViewExTest {
    private Activity game;

    /**
     * Each test gets a fresh activity as UnityPlayer.currentActivity and an empty message log, so
     * lastSent sees only this test's messages.
     */
    @Before public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Throws if nothing was sent. The asserts read the third string as the payload.
     */
    private String[] lastSent() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test public void pageOverGameCallsBridgeByNameAndAnswersGame() throws Exception {
        // The custom scheme is loaded as https with the same host and path. The second number
        // becomes the top margin, 20.
        WebViewEx.OpenWebEx("zalvetra://portal.example/event", 10, 20, 300, 200, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = WebViewEx.getInstance().GetCurWebView();
        assertEquals("https://portal.example/event", shadowOf(web).getLastLoadedUrl());
        ZalvetraWebViewClient client = (ZalvetraWebViewClient) shadowOf(web).getWebViewClient();

        // After the page finishes, the view sits directly on the decor view and the game gets
        // suffix _1. A timed-out load gets _0.
        client.onPageFinished(web, "https://portal.example/event");
        assertSame(game.getWindow().getDecorView(), web.getParent());
        assertEquals(20, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
        assertArrayEquals(new String[] {"BootObj/WebViewSys", "JaveToCSharp", "ZalvetraWebLoadingFinish_1"}, lastSent());

        // Bridge URLs carry funcname and URL-encoded args, which reach the game decoded as
        // name_args. The call returns false here.
        assertFalse(client.shouldOverrideUrlLoading(web, "uniwebview://webview?funcname=SetRedPoint&args=%7B%22n%22%3A3%7D"));
        assertEquals("SetRedPoint_{\"n\":3}", lastSent()[2]);
        // With no args the payload ends in an underscore. The callback name is kept, so the game's
        // later answer runs onUser in the page.
        client.shouldOverrideUrlLoading(web, "uniwebview://webview?funcname=GetUserInfo&callback=onUser");
        assertEquals("GetUserInfo_", lastSent()[2]);
        WebViewEx.GetUserInfo("token42"); // the game answers
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onUser(\"token42\")", shadowOf(web).getLastLoadedUrl());
        // The answer arrives as a quoted JavaScript string with inner quotes escaped, so JSON text
        // is not read as an object.
        WebViewEx.GetUserInfo("{\"openid\":\"42\"}"); // user info as JSON text reaches the page as one string
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onUser(\"{\\\"openid\\\":\\\"42\\\"}\")", shadowOf(web).getLastLoadedUrl());

        int sent = UnityPlayer.sentMessages.size();
        client.shouldOverrideUrlLoading(web, "uniwebview://webview?funcname=NoSuchHandler&args=1");
        assertEquals(sent, UnityPlayer.sentMessages.size());

        // CloseWeb only hides the view. ForceCloseWebUI detaches it and clears the current view.
        WebViewEx.CloseWeb();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, web.getVisibility());
        WebViewEx.ForceCloseWebUI();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.getParent());
        assertNull(WebViewEx.getInstance().GetCurWebView());
    }

    @Test public void pageLoadsLeaveNoTimerThreadBehind() throws Exception {
        WebViewEx.OpenWebEx("https://portal.example/event", 0, 0, 300, 200, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = WebViewEx.getInstance().GetCurWebView();
        ZalvetraWebViewClient client = (ZalvetraWebViewClient) shadowOf(web).getWebViewClient();
        // java.util.Timer threads are named Timer-n by default. Comparing the sets before and
        // after three finished loads, with a sleep between, shows that no new timer thread is left
        // running.
        Set<Thread> before = timerThreads();
        for (int i = 0; i < 3; i++) client.onPageFinished(web, "https://portal.example/event");
        Thread.sleep(300);
        Set<Thread> after = timerThreads();
        after.removeAll(before);
        assertEquals(Set.of(), after);
        WebViewEx.ForceCloseWebUI();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test public void pageThatLoadsTooLongIsReportedAsTimedOut() throws Exception {
        // The 50 ms timeout keeps the wait short and is put back to 3500 at the end. The loop both
        // sleeps and advances the looper, stopping at the first message or after 200 rounds.
        WebViewEx.getInstance().m_TimeoutTime = 50;
        WebViewEx.OpenWebEx("https://portal.example/slow", 0, 0, 100, 100, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && UnityPlayer.sentMessages.isEmpty(); i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); }
        // A timed-out load reports progress 0. A finish that comes later still reports _0.
        assertEquals("ZalvetraWebLoadingProgrees_0", lastSent()[2]);
        WebView web = WebViewEx.getInstance().GetCurWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/slow");
        assertEquals("ZalvetraWebLoadingFinish_0", lastSent()[2]);
        WebViewEx.getInstance().m_TimeoutTime = 3500;
        WebViewEx.getInstance().ForceCloseWebUI(true);
    }

    @Test public void cachedFileWithoutConfirmedMd5IsNotServed() throws Exception {
        // This registers /a.js and maps the cache name ev to its URL prefix. The file is written
        // at the path the client itself computes, so only the missing MD5 confirmation is left to
        // keep interceptRequest from serving it.
        ZalvetraWebViewClient.CacheAllConfigs("/a.js\t\n", "{\"httpCacheList\":[{\"name\":\"ev\",\"httpPrefix\":\"https://cdn.example/ev\"}]}");
        File cached = new File(ZalvetraWebViewClient.GetSingleCacheResPath("ev", "/a.js"));
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "var a;".getBytes());
        assertNull(new ZalvetraWebViewClient().interceptRequest(null, "https://cdn.example/ev/a.js?v=1"));
    }

    /** The device's media store, among the tests alone: its newest image is a fresh screenshot. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // date_added holds the current time in seconds and the path lies in a Screenshots
            // folder, so this one row is the newest image.
            MatrixCursor c = new MatrixCursor(new String[] {"_data", "datetaken", "date_added", "width", "height"});
            c.addRow(new Object[] {"/sdcard/Pictures/Screenshots/Screenshot_1.png", 0L, System.currentTimeMillis() / 1000, 1080, 2340});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test public void screenshotWhileListeningIsSentToGame() {
        // The provider answers the listener's queries under the media store authority. The
        // notifyChange stands for the system reporting a new image, whose path reaches the game as
        // CallCapture.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        WebViewEx.startScreenShotListen();
        shadowOf(Looper.getMainLooper()).idle();
        game.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"BootObj/WebViewSys", "CallCapture", "/sdcard/Pictures/Screenshots/Screenshot_1.png"}, lastSent());
        WebViewEx.stopScreenShotListen();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
