/*
 * Tests call start to get an initialised game activity with a fresh config and an empty result
 * list. They then load a plugin by class name and call it with params built for sequence id s1.
 * Finally, last reads the answer after running pending main-looper work.
 */
package com.fenvitix;

import androidx.fragment.app.FragmentActivity;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** Does the INTL core's part in tests: starts the game activity, loads plugins by class name, reads results. */
public class PluginHost {
    /**
     * Holds every key any start call has set. Later calls map these keys to an empty string, so
     * config from one test does not carry into the next; for example, start("WECHAT_APP_ID",
     * "wx1") followed by start() leaves WECHAT_APP_ID empty.
     */
    private static final java.util.Set<String> SET = new java.util.HashSet<>();

    public static FragmentActivity start(String... config) {
        FragmentActivity game = Robolectric.setupActivity(FragmentActivity.class);
        INTLSDK.initialize(game);
        INTLSDK.setActivityCur(null);
        HashMap<String, String> cfg = new HashMap<>();
        for (String key : SET) {
            cfg.put(key, "");
        }
        // Arguments are key, value pairs, and a trailing key without a value is ignored.
        for (int i = 0; i + 1 < config.length; i += 2) {
            cfg.put(config[i], config[i + 1]);
            SET.add(config[i]);
        }
        INTLConfig.setConfig(cfg);
        IT.results.clear();
        return game;
    }

    @SuppressWarnings("unchecked")
    public static <T> T plugin(Class<T> type, String className) {
        return (T) INTLModules.getInstance().getChannelInstance(type, className, "s1", true);
    }

    public static INTLBaseParams params(int methodId, String extraJson) {
        INTLBaseParams p = new INTLBaseParams();
        p.seq_id_ = "s1";
        p.method_id_ = methodId;
        p.extra_json_ = extraJson;
        return p;
    }

    /** The last result that reached onPluginRetCallback, after the main looper ran. */
    public static INTLResult last(int callbackId) {
        ShadowLooper.idleMainLooper();
        // Throws if no result was recorded. The callback id sits at index 0 and the result at
        // index 2.
        Object[] r = IT.results.get(IT.results.size() - 1);
        org.junit.Assert.assertEquals(callbackId, r[0]);
        return (INTLResult) r[2];
    }
}
