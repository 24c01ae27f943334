/*
 * Tests offline packages through WEGWebBridge against a MockWebServer. A config JSON names the
 * package's version, MD5 key and download URL. The bridge downloads and installs the .spkg, and a
 * page whose URL opts in gets its resources answered from the package by its WebViewClient. spkg
 * and key build a package and its key, config builds the config JSON, and waitFor polls because
 * installs finish off the main thread. setUp resets the delegate's init flag before init so that
 * each test runs the setup again.
 */
package com.tencent.weg.web.game.bridge;

import static com.tencent.weg.web.game.bridge.WEGWebBridgeTest.idle;
import static com.tencent.weg.web.game.bridge.WEGWebBridgeTest.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.weg.web.offlinepackage.core.OfflinePackageService;
import com.tencent.weg.web.offlinepackage.core.OfflinePackageServiceDelegate;
import com.tencent.weg.web.offlinepackage.util.FileUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Deflater;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWEGWebBridge.class)
public class OfflinePackageBridgeTest {
    /**
     * usePkg=1 with pkgName=game is the page's opt-in for the package named game.
     */
    private static final String PAGE = "https://example.test/index.html?usePkg=1&pkgName=game";
    /**
     * Each test instance gets its own server: setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // A new offline package process starts with fresh statics; the host keeps one JVM.
        ((AtomicBoolean) ReflectionHelpers.getStaticField(OfflinePackageServiceDelegate.class, "mIsInit")).set(false);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        Robolectric.buildService(OfflinePackageService.class).create();
        WEGWebBridge.init(false, "{\"useMultiProcess\":false}");
        idle();
    }

    @After
    public void tearDown() throws Exception {
        WEGWebBridge.release();
        idle();
        server.shutdown();
    }

    /** An .spkg: little-endian header length, zlib-compressed JSON index, then the file bytes. */
    static byte[] spkg(String name, byte[] data) throws Exception {
        // The index has one entry, at offset 0 with the data's full length, so the file's bytes
        // follow the header directly.
        JSONArray index = new JSONArray().put(new JSONObject().put("name", name)
                .put("url", "https://example.test/" + name).put("type", "js").put("offset", 0).put("length", data.length));
        Deflater deflater = new Deflater();
        deflater.setInput(index.toString().getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        // The compressed one-entry index fits in 4096 bytes, and deflate returns the count it
        // used, which is both the length written first and the number of buffer bytes copied.
        byte[] header = new byte[4096];
        int headerLength = deflater.deflate(header);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header length is written as four little-endian bytes; for example, 90 becomes 5A 00
        // 00 00.
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(headerLength).array());
        out.write(header, 0, headerLength);
        out.write(data);
        return out.toByteArray();
    }

    /** A package key: the first 10 hex digits of the package file's MD5. */
    static String key(byte[] data) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32 hex
        // digits so that leading zeros count; the key is the first 10 of those digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))).substring(0, 10);
    }

    /**
     * The list argument is the JSON key of the package array, the opt-in list in the first test
     * and the force-update list in the others. The package URL is /game/<version>_game_prod.spkg
     * on the mock server, and diffs are requested under /diff.
     */
    private String config(String list, String version, String key) throws Exception {
        JSONObject pkg = new JSONObject().put("pkg_name", "game").put("pkg_version", version).put("pkg_key", key)
                .put("pkg_url", server.url("/game/" + version + "_game_prod.spkg").toString()).put("pkg_env", "prod");
        return new JSONObject().put("baseDownloadUrl", server.url("/diff").toString()).put("diffPackageCount", 1)
                .put(list, new JSONArray().put(pkg)).toString();
    }

    /**
     * Checks the condition up to 100 times, 100 ms apart, idling the main looper each time, so the
     * wait is about 10 seconds at most; the final check is the result.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void aPageThatOptsInGetsThePackageDownloadedAndItsResourcesServedFromIt() throws Exception {
        byte[] script = "console.log('offline')".getBytes(StandardCharsets.UTF_8);
        byte[] pkg = spkg("app.js", script);
        // The package body is the server's only queued response, so the download is the first
        // request taken below.
        server.enqueue(new MockResponse().setBody(new Buffer().write(pkg)));
        WEGWebBridge.setOfflinePackageConfig(config("zalvetraUsePKGArr", "1.0.0", key(pkg)));
        // The stored config reads back with the package URL in it.
        assertTrue(WEGWebBridge.getOfflinePackageConfig().contains("1.0.0_game_prod.spkg"));

        int id = WEGWebBridge.addWeb(300, 200, 0, 0, PAGE, "{}");
        idle();
        WebView view = webViewOf(id);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Before any install, the request for app.js gets null, so it goes to the network.
        assertNull(client.shouldInterceptRequest(view, "https://example.test/app.js"));
        // The download is awaited only after this opted-in page finishes loading.
        client.onPageFinished(view, PAGE);
        // getLocalOfflinePackage returns JSON for the installed packages, and appName game marks
        // this install as done.
        assertTrue(waitFor(() -> WEGWebBridge.getLocalOfflinePackage().contains("\"appName\":\"game\"")));
        assertEquals("/game/1.0.0_game_prod.spkg", server.takeRequest().getPath());

        // The page is loaded again before intercepting, now with the package installed.
        WEGWebBridge.loadUrl(id, PAGE);
        idle();
        WebResourceResponse response = client.shouldInterceptRequest(view, "https://example.test/app.js");
        // The intercepted response carries app.js's bytes straight from the package.
        assertEquals("console.log('offline')", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));

        // With the package turned off for game, the same request gets null again; cleanAll then
        // leaves an empty list.
        WEGWebBridge.toggleOfflinePackageEnable("game", false);
        assertNull(client.shouldInterceptRequest(view, "https://example.test/app.js"));
        WEGWebBridge.cleanAllOfflinePackage();
        assertEquals("[]", WEGWebBridge.getLocalOfflinePackage());
    }

    @Test
    public void aPackageWithAFileInASubfolderInstalls() throws Exception {
        // A file in a folder, js/app.js, checks that a nested path in the index still installs.
        byte[] pkg = spkg("js/app.js", "console.log('offline')".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody(new Buffer().write(pkg)));
        // The force-update list installs the package without any page being opened.
        WEGWebBridge.setOfflinePackageConfig(config("zalvetraForceUpdatePKGArr", "1.0.0", key(pkg)));
        assertTrue(waitFor(() -> WEGWebBridge.getLocalOfflinePackage().contains("\"appName\":\"game\"")));
        WEGWebBridge.cleanAllOfflinePackage();
    }

    @Test
    public void aLeftoverPartialDownloadFromAServerThatIgnoresRangeStillInstalls() throws Exception {
        byte[] pkg = spkg("app.js", "console.log('offline')".getBytes(StandardCharsets.UTF_8));
        File cacheDir = FileUtil.getOfflinePackageCacheDir(RuntimeEnvironment.getApplication());
        // Five junk bytes in the .cache file look like a partial download, so the download asks to
        // resume at byte 5.
        Files.write(new File(cacheDir, "1.0.0_game_prod.spkg.cache").toPath(), "junk!".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody(new Buffer().write(pkg))); // 200 with the whole file
        WEGWebBridge.setOfflinePackageConfig(config("zalvetraForceUpdatePKGArr", "1.0.0", key(pkg)));
        assertTrue(waitFor(() -> WEGWebBridge.getLocalOfflinePackage().contains("\"appName\":\"game\"")));
        // The Range header asks for bytes from 5 on, but the server sends the whole file with 200,
        // and the install still finishes.
        assertEquals("bytes=5-", server.takeRequest().getHeader("Range"));
        WEGWebBridge.cleanAllOfflinePackage();
    }

    @Test
    public void anUpdateTriesTheDiffFromTheBaseUrlAndFallsBackToTheFullPackage() throws Exception {
        byte[] first = spkg("app.js", "v1".getBytes(StandardCharsets.UTF_8));
        byte[] second = spkg("app.js", "v2".getBytes(StandardCharsets.UTF_8));
        // The list is concurrent because the dispatcher adds to it on the server's thread while
        // the test reads it.
        java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                requests.add(request.getMethod() + " " + request.getPath());
                // HEAD requests get an empty 200.
                if (request.getMethod().equals("HEAD")) {
                    return new MockResponse();
                }
                // GETs for the 1.0.0 and 1.0.1 paths get the matching package, and any other path,
                // such as the diff, gets the bytes patch.
                byte[] body = request.getPath().endsWith("1.0.0_game_prod.spkg") ? first
                        : request.getPath().endsWith("1.0.1_game_prod.spkg") ? second : "patch".getBytes(StandardCharsets.UTF_8);
                return new MockResponse().setBody(new Buffer().write(body));
            }
        });
        WEGWebBridge.setOfflinePackageConfig(config("zalvetraForceUpdatePKGArr", "1.0.0", key(first)));
        assertTrue(waitFor(() -> WEGWebBridge.getLocalOfflinePackage().contains("\"version\":\"1.0.0\"")));
        // Configuring 1.0.1 over the installed 1.0.0 starts the update.
        WEGWebBridge.setOfflinePackageConfig(config("zalvetraForceUpdatePKGArr", "1.0.1", key(second)));
        assertTrue(waitFor(() -> WEGWebBridge.getLocalOfflinePackage().contains("\"version\":\"1.0.1\"")));
        // The patch needs the native merge, which the host lacks: the full package is fetched instead.
        assertTrue(requests.toString(), requests.contains("GET /diff/game/prod/1.0.0_to_1.0.1_game.bsdiff"));
        assertTrue(requests.contains("GET /game/1.0.1_game_prod.spkg"));
        WEGWebBridge.cleanAllOfflinePackage();
    }
}
