/*
 * Runs Discord login as a web page rather than through a native SDK. A login URL is built from
 * configuration and opened in an in-process web view, together with JSON options that carry the
 * caller's sequence and method ids. Logout clears the web view's stored data and reports
 * completion through IT.onPluginRetCallback. Token auto-refresh is always reported as enabled, and
 * the auth timeout comes from INTLAuth.
 */
package com.fenvitix.auth;

import android.text.TextUtils;
import android.webkit.WebStorage;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.TokenRefreshInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

public class DiscordAuth implements AuthInterface, TokenRefreshInterface {
    /**
     * Logs the start of initialisation and reports the plugin's name and version strings under the
     * given sequence id.
     */
    public DiscordAuth(String seqId) {
        INTLLog.i("[ " + seqId + "] DiscordAuth Login initialize start");
        IT.reportPlugin("INTLDiscord", "1.17.14.325", "Discord", "1.0.3", seqId);
    }

    /**
     * Percent-encodes every character that is not a letter, digit, '-', '_', '.' or '~', writing
     * its code in lowercase hex. For example, "a=b&c" becomes "a%3db%26c". After a replacement the
     * index moves on into the inserted hex digits, which are letters or digits and so are kept as
     * they are.
     */
    private String encodeParams(String input) {
        StringBuilder sb = new StringBuilder(input);
        // Bound by the builder, which grows as characters are percent-encoded
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if (!Character.isLetterOrDigit(ch)
                    && ch != '-' && ch != '_' && ch != '.' && ch != '~') {
                String to = "%" + Integer.toHexString(ch);
                sb.replace(i, i + 1, to);
            }
        }
        return sb.toString();
    }

    private String getDiscordLoginWebUrl() {
        // When DISCORD_CONFIG_WEB_URL is empty or unset, falls back to the common third-party
        // login page on the JS SDK web domain.
        String defaultUrl = INTLConfig.getConfig("DISCORD_CONFIG_WEB_URL", "");
        if (TextUtils.isEmpty(defaultUrl)) {
            defaultUrl = INTLConfig.getJSSDKCommonWebDomainUrl("jssdk/webview-thirdlogin.html");
        }

        // If GAME_ID is not configured, 0 is sent as the gameid.
        int intl_game_id = INTLConfig.getConfig("GAME_ID", 0);
        String jsonExtraParams = "channelid=26" + "&channel=Discord";
        String intl_host = INTLConfig.getConfig("INTL_URL", "");
        jsonExtraParams += "&intl_host=" + intl_host;
        // The whole sub-query is encoded at once so it travels as the single value of
        // extra_params. With INTL_URL "h.x" this gives
        // "channelid%3d26%26channel%3dDiscord%26intl_host%3dh.x".
        String extra_params = encodeParams(jsonExtraParams);

        String url = defaultUrl + "?gameid=" + intl_game_id + "&extra_params=" + extra_params;
        INTLLog.i("Discord login by web url:" + url);

        return url;
    }

    @Override
    public void login(INTLBaseParams baseParams, String extra_json) {
        INTLLog.i("Discord Login: " + baseParams.seq_id_);
        String url = getDiscordLoginWebUrl();

        // Options for the web view: no share-more button, same-process web view, and the ids the
        // page needs to route its result back to this request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("visibleShareMore", false);
            jsonObject.put("isSameProcessWebView", true);
            jsonObject.put("INTL_KEY_SEQ_ID", baseParams.seq_id_);
            jsonObject.put("INTL_KEY_METHOD_ID", baseParams.method_id_);
            jsonObject.put("INTL_KEY_OBSERVER_ID", 111);
        } catch (Exception e) {
            String retMsg = "Assemble params failed: " + e.getMessage();
            INTLLog.e(retMsg);
            INTLResult retError = new INTLResult(-1);
            IT.onPluginRetCallback(106, retError, baseParams.seq_id_);
        }

        INTLWebView.openUrl(url, 1, false, false, false, jsonObject.toString());
    }

    @Override
    public void logout(INTLBaseParams baseParams) {
        INTLLog.i("Discord Logout: " + baseParams.seq_id_);
        // Clears the web storage held by WebView for the app, so the next login page does not
        // reuse the previous Discord session's stored data.
        WebStorage webStorage = WebStorage.getInstance();
        webStorage.deleteAllData();

        // Logout is reported immediately with INTLResult(107, 0) under code 105; it does not wait
        // for anything to finish.
        INTLResult result = new INTLResult(107, 0);
        IT.onPluginRetCallback(105, result, baseParams.seq_id_);
    }

    @Override
    public boolean isAutoRefreshTokenEnabled(String seqID) {
        INTLLog.i("[ " + seqID + " ] isAutoRefreshTokenEnabled");
        return true;
    }

    @Override
    public int getAuthOverTime() {
        // Passes 45 to INTLAuth's web-auth timeout lookup and returns its result.
        return INTLAuth.getPluginWebAuthOverTime(45);
    }
}
