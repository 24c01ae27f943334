/*
 * Gathers TikTok channel identifiers, request parameter names, scope strings and custom error
 * codes, and reads TikTok settings from INTLConfig. Every getter returns an empty string when its
 * key is unset, except the channel name, which falls back to "default".
 */
package com.fenvitix.common;

import com.fenvitix.api.config.INTLConfig;

public class TikTokConstants {
    /**
     * Config keys stay private, so callers reach their values only through the getters below,
     * which supply the defaults.
     */
    private final static String TIKTOK_CHANNEL_CONFIG = "TIKTOK_CHANNEL";
    private final static String TIKTOK_REDIRECT_URI = "TIKTOK_REDIRECT_URI";
    private final static String TIKTOK_CLIENT_KEY = "TIKTOK_CLIENT_KEY";
    private final static String TIKTOK_SCOPE = "TIKTOK_SCOPE";
    private final static String TIKTOK_APP_ID = "TIKTOK_APP_ID";
    /**
     * Scope names for building or comparing a scope list. getTikTokConfigScope returns the
     * configured TIKTOK_SCOPE string as-is, and nothing here checks it against these values.
     */
    public final static String TIKTOK_SCOPE_USER_INFO_BASIC = "user.info.basic";
    public final static String TIKTOK_SCOPE_USER_INFO_PROFILE = "user.info.profile";
    public final static String TIKTOK_SCOPE_USER_INFO_STATS = "user.info.stats";
    public final static String TIKTOK_SCOPE_VIDEO_LIST = "video.list";
    public final static String TIKTOK_SCOPE_GAME_ENTITLEMENT_MANAGEMENT = "game.entitlement.management";

    public final static String TIKTOK_CHANNEL = "TikTok";
    public final static int TIKTOK_CHANNEL_ID = 43;
    /**
     * Two installable TikTok package names, the global one and the trill one.
     */
    public final static String TIKTOK_PACKAGE_GLOBAL = "com.zhiliaoapp.musically";
    public final static String TIKTOK_PACKAGE_TRILL = "com.ss.android.ugc.trill";
    public final static String TIKTOK_PLUGIN = "INTLTikTok";

    /**
     * Request parameter names. code and code_verifier are the authorization code and PKCE verifier
     * pair of an OAuth code exchange.
     */
    public final static String PARAM_CLIENT_KEY = "client_key";
    public final static String PARAM_APP_ID = "app_id";
    public final static String PARAM_TIKTOK_SDK_TYPE = "tiktok_sdk_type";
    public final static String PARAM_REDIRECT_URI = "redirect_uri";
    public final static String PARAM_AUTH_CODE = "code";
    public final static String PARAM_CODE_VERIFIER = "code_verifier";

    public final static String TIKTOK_SDK_TYPE_TTGP = "ttgp";
    private final static String TIKTOK_REWARD_BIND_URI = "TIKTOK_REWARD_BIND_URI";

    /**
     * Negative codes in the -5xx range for failures this plugin raises itself: starting
     * authorization fails, the response is unusable, or a reward scope is missing from the grant.
     */
    public final static int TIKTOK_CUSTOM_ERROR_START_AUTHORIZE = -501, TIKTOK_CUSTOM_ERROR_INVALID_RESPONSE = -502,
        TIKTOK_CUSTOM_ERROR_MISSING_REWARD_SCOPE = -503;

    public static String getTikTokConfigChannelName() {
        return INTLConfig.getConfig(TIKTOK_CHANNEL_CONFIG, "default");
    }
    public static String getTikTokConfigRedirectUri() {
        return INTLConfig.getConfig(TIKTOK_REDIRECT_URI, "");
    }
    public static String getTikTokConfigClientKey() {
        return INTLConfig.getConfig(TIKTOK_CLIENT_KEY, "");
    }
    public static String getTikTokConfigScope() {
        return INTLConfig.getConfig(TIKTOK_SCOPE, "");
    }
    public static String getTikTokConfigAppId() {
        return INTLConfig.getConfig(TIKTOK_APP_ID, "");
    }
    public static String getTikTokRewardBindUri() {
        return INTLConfig.getConfig(TIKTOK_REWARD_BIND_URI, "");
    }
}
