/*
 * Runs the Java helpers of the native update core on the host JVM, invoked as the native side
 * invokes them. The HTTP downloader is run against a MockWebServer, and the private static helpers
 * of unzip_manager are called through reflection. A Robolectric shadow replaces the downloader's
 * native callback and records each call as success,handle,code, so the test sees what the native
 * side would get.
 */
package umi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import umi.unzip.android.unzip_manager;
import umi.utils.http_downloader;

/** The Java helpers that the native update core calls, called as it calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JniHelpersTest.NativeCallback.class)
public class JniHelpersTest {
    /**
     * As a JUnit rule the server starts before each test and shuts down after it. It serves
     * responses in the order they were enqueued.
     */
    @Rule public final MockWebServer server = new MockWebServer();

    /** The native side's answer to a download: the host has no libUMI, so the test takes it. */
    @Implements(http_downloader.class)
    public static class NativeCallback {
        /**
         * The list is copy-on-write because the callback is called while the test thread polls the
         * list.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void api_http_callback(boolean success, int handle, int code) {
            calls.add(success + "," + handle + "," + code);
        }
    }

    /**
     * Finds a static method by its exact parameter types, even a private one. An exception it
     * throws comes back wrapped in InvocationTargetException.
     */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = unzip_manager.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    @Test
    public void downloadWritesTheFileAndAnswersTheNativeSideOnceAHandle() throws Exception {
        NativeCallback.calls.clear();
        server.enqueue(new MockResponse().setBody("patch bytes"));
        server.enqueue(new MockResponse().setResponseCode(404));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Each download waits for its callback before the next one starts. The 200 response with
        // its body therefore goes to handle 7 and the 404 to handle 8, in the order asserted
        // below.
        http_downloader.download(7, server.url("/p.bin").toString(), new File(dir, "p.bin").getPath());
        for (int i = 0; i < 200 && NativeCallback.calls.size() < 1; i++) Thread.sleep(10);
        http_downloader.download(8, server.url("/missing").toString(), new File(dir, "missing").getPath());
        for (int i = 0; i < 200 && NativeCallback.calls.size() < 2; i++) Thread.sleep(10);
        assertEquals(List.of("true,7,200", "false,8,404"), NativeCallback.calls);
        assertArrayEquals("patch bytes".getBytes(), Files.readAllBytes(new File(dir, "p.bin").toPath()));
        // A failed download leaves no file behind.
        assertFalse(new File(dir, "missing").exists());
    }

    @Test
    public void libraryDirIsKeptAndAnUndecodableLibraryIsNotReportedUnpacked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File libs = new File(app.getFilesDir(), "umi/libs");
        // The host's class loader has no native path list: the directory is kept all the same.
        assertFalse((Boolean) call("hack_load_library_path", new Class<?>[] {Context.class, String.class}, app, libs.getPath()));
        assertTrue(libs.isDirectory());
        // The libs directory is reported even though the call returned false.
        assertEquals(libs.getPath(), unzip_manager.get_libs_dir());

        File apk = new File(app.getFilesDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/libgame.so"));
            zip.write(new byte[] {1, 2, 3});
        }
        // The arguments are the zip, the entry name, the output path and two long values. An
        // absent entry fails, and so does a 0 as the last value.
        Class<?>[] types = {ZipFile.class, String.class, String.class, long.class, long.class};
        try (ZipFile zip = new ZipFile(apk)) {
            String out = new File(libs, "libgame.so").getPath();
            assertFalse((Boolean) call("unzip_oodle_to_file", types, zip, "lib/none.so", out, 4096L, 4096L));
            assertFalse((Boolean) call("unzip_oodle_to_file", types, zip, "lib/libgame.so", out, 4096L, 0L));
            // No oodle decoder on the host: the library can't be decoded, which must not pass as done.
            assertFalse((Boolean) call("unzip_oodle_to_file", types, zip, "lib/libgame.so", out, 4096L, 4096L));
        }
    }
}
