/*
 * Drives the telemetry module end to end through the JSON command interface, against a
 * MockWebServer that plays both the key service and the collector. The dispatcher hands out a data
 * key and refuses the first trace upload. The test then checks that spans and logs arrive
 * encrypted, that the refused batch comes again from the retry store, and that the key id travels
 * in a header. The decrypt helper reverses the body format the test expects: Base64, then AES-GCM
 * with a 12-byte nonce prefix, then Base62 text in 43-character groups. A second build through the
 * older sendCommand path checks that answers reach Unity as messages.
 */
package com.tencent.galileo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.tencent.tv.core.TVSDK;
import com.unity3d.player.UnityPlayer;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalileoExportTest {
    /**
     * There is one server per test instance, and tearDown shuts it down so its port and threads do
     * not outlive the test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Wraps the method name and a raw JSON data fragment into a command, sends it through the
     * result-returning path and returns the answer's data object. The data is spliced in unquoted,
     * so callers pass JSON text such as {}.
     */
    private static JSONObject galileo(String method, String data) throws Exception {
        return new JSONObject(TVSDK.sendCommandForResult(
                "{\"module\":\"galileo\",\"method\":\"" + method + "\",\"data\":" + data + "}")).getJSONObject("data");
    }

    /** The collector's reading of a body: AES-GCM under the served DEK, then Base62 in 32-byte blocks. */
    private static String decrypt(String body) throws Exception {
        // The layout read here puts the 12-byte GCM nonce first, followed by the ciphertext with
        // its 128-bit tag at the end.
        byte[] sealed = Base64.getDecoder().decode(body);
        // This is the test's fixed 256-bit key, and doFinal only succeeds if the module encrypted
        // with these same bytes.
        byte[] key = new byte[32];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        String text = new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each 43-character group encodes one block of up to 32 bytes: 32 bytes are 256 bits, and
        // 256 / log2(62) ≈ 256 / 5.954 ≈ 42.99 rounds up to 43 characters.
        for (int start = 0; start < text.length(); start += 43) {
            String group = text.substring(start, Math.min(start + 43, text.length()));
            int len = 32;
            // A short last group decodes to a short block, and len shrinks while len − 1 bytes
            // would already need at least as many characters as the group holds. For example, with
            // a 6-character group, 4 bytes need ceil(32 / 5.954) = 6 ≥ 6, so len drops to 4; then
            // 3 bytes need ceil(24 / 5.954) = 5 < 6, so the loop stops at 4.
            while (Math.ceil((len - 1) * 8 / (Math.log(62) / Math.log(2))) >= group.length()) {
                len--;
            }
            BigInteger value = BigInteger.ZERO;
            // Digits are read most significant first, and each character's value is its index in
            // the alphabet.
            for (char c : group.toCharArray()) {
                value = value.multiply(BigInteger.valueOf(62)).add(BigInteger.valueOf(alphabet.indexOf(c)));
            }
            // toByteArray may add a leading sign byte or drop leading zeros, so the copy below
            // right-aligns the low-order bytes into a zero-filled block of exactly len bytes.
            byte[] digits = value.toByteArray();
            byte[] block = new byte[len];
            int n = Math.min(len, digits.length);
            System.arraycopy(digits, digits.length - n, block, len - n, n);
            out.write(block);
        }
        // The blocks are concatenated and read as UTF-8, which gives back the uploaded JSON text.
        return out.toString("UTF-8");
    }

    @Test
    public void spansAndLogsGoEncryptedToTheCollectorAndAFailedBatchIsRetriedFromTheStore() throws Exception {
        // The counter is held in an array so that the anonymous dispatcher can increment it; it
        // counts trace uploads only.
        int[] traceCalls = {0};
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The key service's answer carries a Base64 key and a ciphertext, key-1, which the
                // test later expects back in the Encrypted header as galileo-key-1.
                if (request.getPath().equals("/v1/kms/dek")) {
                    return new MockResponse().setBody(
                            "{\"plaintext\":\"AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=\",\"ciphertext\":\"key-1\"}");
                }
                // The collector refuses the first span batch; the retry store sends it again.
                boolean first = request.getPath().equals("/v1/traces") && traceCalls[0]++ == 0;
                // Only the first /v1/traces call gets a 500; every other request, logs included,
                // gets a 200.
                return new MockResponse().setResponseCode(first ? 500 : 200);
            }
        });
        server.start();
        // With an activity set, this build also starts the process's single retry task;
        // GalileoRulesTest clears the activity so that it leaves that task to this test.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The trailing slash is stripped because the module appends paths such as /v1/traces to
        // the endpoint.
        String endpoint = server.url("").toString().replaceAll("/$", "");

        // Init with empty data is refused with status 1 before the valid init below returns 200.
        assertEquals(1L, galileo("InitGalileo", "{}").getLong("statusCode"));
        assertEquals(200L, galileo("InitGalileo", "{\"target\":\"Android.tv\",\"samplingRate\":1,\"endpoint\":\""
                + endpoint + "\"}").getLong("statusCode"));
        // Action 0 starts the span watch under the name tv, and the later action 2 refers to that
        // span by spanName only.
        JSONObject started = galileo("SpanAction", "{\"action\":0,\"name\":\"tv\",\"spanName\":\"watch\"}");
        assertEquals(200L, started.getLong("statusCode"));
        assertEquals(200L, galileo("SpanAction", "{\"action\":2,\"spanName\":\"watch\"}").getLong("statusCode"));
        assertEquals(200L, galileo("LogAction", "{\"logSinkName\":\"tv\",\"body\":\"watched\",\"traceId\":\"t1\"}")
                .getLong("statusCode"));
        // Requests are read from the server only after release, with long timeouts, because key
        // fetch, export and retry happen off the calling thread.
        assertEquals(0L, TVSDK.releaseSDK());

        // The key is fetched before any upload, so it is the first recorded request.
        assertEquals("/v1/kms/dek", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        List<RecordedRequest> traces = new ArrayList<>();
        List<RecordedRequest> logs = new ArrayList<>();
        // The loop routes each request by path until two trace uploads are seen; takeRequest
        // returns null after 15 s with nothing new, which also ends the loop.
        for (RecordedRequest r; traces.size() < 2 && (r = server.takeRequest(15, TimeUnit.SECONDS)) != null; ) {
            (r.getPath().equals("/v1/traces") ? traces : logs).add(r);
        }
        // The refused batch comes again from the retry store.
        assertEquals(2, traces.size());
        assertEquals("/v1/logs", logs.get(0).getPath());
        // A log without an attributes object still carries its trace id.
        assertTrue(decrypt(logs.get(0).getBody().clone().readUtf8()).contains("{\"key\":\"traceID\",\"value\":\"t1\"}"));
        for (RecordedRequest r : new RecordedRequest[] {traces.get(0), traces.get(1), logs.get(0)}) {
            // Every upload, the retried trace batch included, names the key id with the galileo-
            // prefix.
            assertEquals("galileo-key-1", r.getHeader("Encrypted"));
            // The plain span name must not appear anywhere in the raw body.
            assertFalse(r.getBody().readUtf8().contains("watch"));
        }

        // The older command path (sendCommand) answers through Unity. The SDK is built here too, since
        // the process's one retry task keeps the exporters of the first build.
        String init = "{\"gameCallObjName\":\"Tel\",\"gameCallObjMethod\":\"OnTel\",\"target\":\"Android.tv\","
                + "\"samplingRate\":1,\"endpoint\":\"" + endpoint + "\"}";
        // This path returns a bare status code rather than a JSON result, and sends its answers to
        // the Unity object named in init.
        assertEquals(200L, TVSDK.sendCommand("{\"module\":\"galileo\",\"method\":\"InitGalileo\",\"data\":" + init + "}"));
        UnityPlayer.sentMessages.clear();
        assertEquals(200L, TVSDK.sendCommand("{\"module\":\"galileo\",\"method\":\"SpanAction\",\"data\":"
                + "{\"action\":0,\"name\":\"tv\",\"spanName\":\"menu\"}}"));
        TVSDK.sendCommand("{\"module\":\"galileo\",\"method\":\"GetSpanInfo\",\"data\":{\"spanName\":\"menu\"}}");
        // Each Unity message is {object, method, payload}. The SpanAction answer comes first and
        // the GetSpanInfo answer second.
        assertEquals("Tel", UnityPlayer.sentMessages.get(0)[0]);
        JSONObject info = new JSONObject(UnityPlayer.sentMessages.get(1)[2]);
        assertEquals("SpanInfoCallback", info.getString("method"));
        // A trace id is 32 hex characters, the text form of a 128-bit OpenTelemetry id.
        assertEquals(32, info.getJSONObject("data").getString("traceId").length());
        TVSDK.releaseSDK();
    }
}
