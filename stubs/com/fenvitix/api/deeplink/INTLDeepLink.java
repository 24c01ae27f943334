// Stand-in for the INTL SDK core's deep-link entry (outside code, not in the tree): hands the
// link the game received to the game as a deep-link result (method id 1201).
package com.fenvitix.api.deeplink;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLDeepLink {
    public static final int METHOD_ID = 1201;

    public static void receive(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        INTLResult result = new INTLResult(METHOD_ID, 0);
        try {
            result.extra_json_ = new JSONObject().put("url", url).toString();
        } catch (JSONException ignored) {
        }
        IT.onPluginRetCallback(METHOD_ID, result, IT.createSequenceId());
    }
}
