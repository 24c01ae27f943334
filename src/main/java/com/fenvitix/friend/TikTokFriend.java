/*
 * Handles the TikTok friend channel, where only sharing does real work. queryFriends and
 * sendMessage do nothing, and the two capability checks return false. share first checks that a
 * TikTok app is installed. It then reads shareLocalVideoFlag from the request's extra JSON and
 * takes one of two paths: it hands a local video file to the TTGP share service, or, for a CDN
 * URL, it may run TTGP authorization and return the auth code together with the URL. Both paths
 * first make sure the TTGP SDK is initialized through TikTokAuth.ensureTTGPInitialized and
 * continue from its Runnable. The request's seqID and methodID are kept in static fields set by
 * share, and every later callback reads them to report through IT.onPluginRetCallback.
 */
package com.fenvitix.friend;

import android.content.Intent;

import com.bytedance.tiktok.game.account.api.IAuthorizeService;
import com.bytedance.tiktok.game.account.api.callback.AuthCallback;
import com.bytedance.tiktok.game.account.api.model.AuthParams;
import com.bytedance.tiktok.game.account.api.model.AuthResponse;
import com.bytedance.tiktok.game.api.TTGPSdk;
import com.bytedance.tiktok.game.share.api.IShareService;
import com.bytedance.tiktok.game.share.api.callback.ShareCallback;
import com.bytedance.tiktok.game.share.api.model.ShareParams;
import com.bytedance.tiktok.game.share.api.model.ShareResponse;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.auth.TikTokAuth;
import com.fenvitix.common.TikTokConstants;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TikTokFriend implements FriendInterface {
    /**
     * Static so that the static handleLocalVideoShareResponse and the async SDK callbacks can read
     * them. Each share call overwrites them, so a callback that is still pending reports with
     * whatever values the latest share stored.
     */
    private static String seqID;
    private static int methodID;
    // code_verifier
    private static String codeVerifier;
    // 分享本地视频
    private static boolean shareLocalVideoFlag = true;
    // 分享CDN视频时的 url
    public static String shareUrl = "";
    // ShareService 实例，用于处理分享回调
    public static IShareService sShareService;

    /**
     * Reports the plugin with an empty sequence ID; the other constructor passes the caller's
     * sequence ID and writes no init log.
     */
    public TikTokFriend() {
        INTLLog.i("TikTokFriend initialize start");
        IT.reportPlugin("INTLTikTok", "null", "TikTok", "", "");
    }

    public TikTokFriend(String seq_id) {
        IT.reportPlugin("INTLTikTok", "null", "TikTok", "", seq_id);
    }

    /**
     * Returns false for every method ID, as needChannelUid does below.
     */
    @Override
    public boolean isBackendSupported(INTLBaseParams params, int methodID) {
        return false;
    }

    @Override
    public void queryFriends(INTLBaseParams params, int startNum, int num, boolean withSdkInfo) {
    }

    @Override
    public boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        return false;
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo reqInfo) {

        // Stored before any check so that the not-installed error and every later async callback
        // carry this request's IDs.
        seqID = params.seq_id_;
        methodID = params.method_id_;

        // 检查 TikTok app 是否安装
        if (!isTikTokInstalled()) {
            // Fails before any JSON parsing or SDK initialization, so neither the local nor the
            // CDN path starts.
            INTLLog.w("[" + seqID + "] TikTok app not installed, cannot share");
            IT.onPluginRetCallback(201,
                    new INTLResult(methodID, 15),
                    seqID);
            return;
        }

        try {
            // Reset on each call so that a false value from an earlier call does not carry over.
            // With empty extra JSON, or without the key, the local-video path is taken. For
            // example, {"shareLocalVideoFlag":false} routes to shareCDNUrl.
            shareLocalVideoFlag = true;
            // extra_json_ must be non-null. An empty string skips parsing, while malformed JSON or
            // a non-boolean value throws and ends in the catch below.
            if (!reqInfo.extra_json_.isEmpty()) {
                JSONObject exJson = new JSONObject(reqInfo.extra_json_);
                shareLocalVideoFlag = exJson.has("shareLocalVideoFlag") ? exJson.getBoolean("shareLocalVideoFlag"): true;
            }
            if (shareLocalVideoFlag) {
                // 分享本地视频
                shareLocalVideo(params, reqInfo);
            } else {
                // 分享 CND的视频
                shareCDNUrl(params, reqInfo);
            }
        } catch (Exception e) {
            // Catches anything thrown synchronously by the parsing or by either path and reports
            // 9999. Failures inside SDK callbacks arrive later through their own result calls.
            e.printStackTrace();
            INTLLog.e("TikTokFriend share occ exception:" + e.getMessage());
            IT.onPluginRetCallback(201, new INTLResult(methodID, 9999), seqID);
        }
    }

    /**
     * No result callback is sent, so a caller waiting on this method gets no reply.
     */
    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        // Not supported
    }

    /**
     * 分享CDN视频
     * needLoginTikTok 为 true 时先确保 TTGP SDK 已初始化，再发起授权；
     * 否则直接返回结果
     */
    public void shareCDNUrl(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        try {
            // Authorization is on by default; only an explicit false in the extra JSON skips it.
            boolean needLoginTikTok = true;
            if (!reqInfo.extra_json_.isEmpty()) {
                JSONObject exJson = new JSONObject(reqInfo.extra_json_);
                // Example: {"needLoginTikTok":false,"shareUrl":"x"} skips authorization and
                // reports success with share_url "x". shareUrl is static because the async auth
                // handler also reads it.
                needLoginTikTok = exJson.has("needLoginTikTok") ? exJson.getBoolean("needLoginTikTok") : true;
                shareUrl = exJson.has("shareUrl") ? exJson.getString("shareUrl") : "";

            }

            // needLoginTikTok 为 true：需要授权
            if (needLoginTikTok) {
                // When the SDK is not ready, authorization waits until initialization runs the
                // Runnable. An init failure instead goes to onInitFailed, which reports 9999 with
                // the init error code and message.
                if (!TTGPSdk.isInited()) {
                    // 未初始化：先初始化 TTGP SDK，再授权
                    TikTokAuth.ensureTTGPInitialized(new Runnable() {
                        @Override
                        public void run() {
                            doShareCDNUrlAuth();
                        }
                    }, new TikTokAuth.InitErrorCallback() {
                        @Override
                        public void onInitFailed(int errorCode, String errorMessage) {
                            INTLLog.e("TTGP SDK init failed for CDN share: " + errorCode + ", " + errorMessage);
                            IT.onPluginRetCallback(201,
                                    new INTLResult(methodID, 9999,
                                            errorCode, "TTGP SDK init failed: " + errorMessage),
                                    seqID);
                        }
                    });
                } else {
                    // 已初始化：直接授权
                    doShareCDNUrlAuth();
                }
            } else {
                // 不需要授权：直接返回成功
                INTLResult intlResult = new INTLResult();
                // Success without authorization still sends the same JSON keys as the authorized
                // path. The auth code and code_verifier are empty strings, and
                // tiktiok_login_for_share is true.
                intlResult.method_id_ = methodID;
                intlResult.ret_code_ = 0;
                intlResult.third_code_ = 0;
                JSONObject auth_json_object = new JSONObject();
                auth_json_object.put("tiktiok_auth_code", "");
                auth_json_object.put("code_verifier", "");
                auth_json_object.put("tiktiok_login_for_share", true);
                auth_json_object.put("share_url", shareUrl);
                auth_json_object.put("channel_id", 43);
                intlResult.extra_json_ = auth_json_object.toString();
                IT.onPluginRetCallback(201, intlResult, seqID);
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here; any other exception propagates to the catch-all in
            // share.
            e.printStackTrace();
            INTLLog.e("TikTokFriend shareCDNUrl occ exception:" + e.getMessage());
            IT.onPluginRetCallback(201, new INTLResult(methodID, 9999), seqID);
        }
    }

    /**
     * 分享本地视频
     * 流程：
     * 1. 如果 TTGP SDK 未初始化，先初始化
     * 2. 创建 ShareParams 并调用 ShareService
     * 3. 处理分享回调，返回结果
     */
    public void shareLocalVideo(final INTLBaseParams params, final INTLFriendReqInfo reqInfo) {
        // 检查 TTGP SDK 是否已经初始化
        if (!TTGPSdk.isInited()) {
            // 未初始化：先初始化 TTGP SDK
            TikTokAuth.ensureTTGPInitialized(new Runnable() {
                @Override
                public void run() {
                    doShareLocalVideo(params, reqInfo);
                }
            }, new TikTokAuth.InitErrorCallback() {
                @Override
                public void onInitFailed(int errorCode, String errorMessage) {
                    INTLLog.e("TTGP SDK init failed for local video share: " + errorCode + ", " + errorMessage);
                    IT.onPluginRetCallback(201,
                            new INTLResult(methodID, 9999,
                                    errorCode, "TTGP SDK init failed: " + errorMessage),
                            seqID);
                }
            });
        } else {
            // 已初始化：直接分享
            doShareLocalVideo(params, reqInfo);
        }
    }

    /**
     * 执行授权操作（分享CDN视频专用）
     */
    private void doShareCDNUrlAuth() {
        // Runs either directly or from the SDK-init Runnable. A missing authorize service ends the
        // request with 9999 and 3 before any config is read.
        IAuthorizeService authorizeService = TTGPSdk.getService(IAuthorizeService.class);
        if (authorizeService == null) {
            INTLLog.e("IAuthorizeService unavailable for CDN URL share auth");
            IT.onPluginRetCallback(201,
                    new INTLResult(methodID, 9999, 3,
                            "IAuthorizeService unavailable"),
                    seqID);
            return;
        }

        // 获取配置参数
        String permission = TikTokConstants.getTikTokConfigScope();
        // Falls back to the basic user info scope when the configured scope is null or empty.
        if (permission == null || permission.isEmpty()) {
            permission = "user.info.basic";
        }
        String redirectUri = TikTokConstants.getTikTokConfigRedirectUri();
        INTLLog.i("Tiktok CDN Auth: redirectUri: " + redirectUri + " permission: " + permission);

        // The authorize service is stored in TikTokAuth.sAuthorizeService just before authorize
        // and cleared in the callback, so it is non-null only while an authorization is pending.
        AuthParams authParams = new AuthParams(permission, redirectUri, "", "");

        // 设置全局引用，用于授权回调
        TikTokAuth.sAuthorizeService = authorizeService;

        // 发起授权请求
        authorizeService.authorize(INTLSDK.getActivity(), authParams, new AuthCallback() {
            @Override
            public void onResponse(AuthResponse authResponse) {
                // Cleared before handling so the global reference does not outlive this request.
                // Success and failure then both go to one handler.
                TikTokAuth.sAuthorizeService = null;

                // 统一处理授权响应（成功和失败都调用）
                handleCDNUrlAuthResponse(authResponse);
            }
        });
    }

    /**
     * 处理CDN视频分享授权回调
     * 授权成功时在结果中返回 auth code 和 codeVerifier
     */
    private void handleCDNUrlAuthResponse(AuthResponse authResponse) {
        // On success, the auth code, code_verifier, static shareUrl and tiktiok_login_for_share
        // true are packed into extra_json_. On failure, the SDK's message is returned, with fixed
        // codes 9999 and -501.
        if (authResponse.isSuccess()) {
            INTLLog.i("[" + seqID + "] tiktok login and share " + "methodID : " + methodID + " , onSuccess called");
            INTLResult intlResult = new INTLResult();
            intlResult.method_id_ = methodID;
            intlResult.ret_code_ = 0;
            intlResult.third_code_ = 0;
            JSONObject auth_json_object = new JSONObject();
            try {
                String authCode = authResponse.getAuthCode();
                auth_json_object.put("tiktiok_auth_code", authCode);
                auth_json_object.put("tiktiok_login_for_share", true);
                auth_json_object.put("share_url", shareUrl);
                auth_json_object.put("channel_id", 43);

                // A null code verifier from the SDK becomes an empty string, so the key is always
                // present.
                auth_json_object.put("code_verifier", authResponse.getCodeVerifier() != null ? authResponse.getCodeVerifier() : "");
                intlResult.extra_json_ = auth_json_object.toString();
            } catch (JSONException e) {
                // If a put fails, extra_json_ stays unassigned, but the success result below is
                // still sent.
                INTLLog.w("[ " + seqID + " ] login json op error: " + e.getMessage());
            }
            IT.onPluginRetCallback(201, intlResult, seqID);
        } else {
            // 授权回调失败
            INTLLog.i("[" + seqID + "] tiktok share " + "methodID : " + methodID + " , auth onError: "
                    + authResponse.getCode() + " " + authResponse.getMessage());
            INTLResult intlResult = new INTLResult();
            intlResult.method_id_ = methodID;
            intlResult.ret_code_ = 9999;
            // The SDK's own failure code appears only in the log above; the result always carries
            // -501.
            intlResult.third_code_ = -501;
            intlResult.ret_msg_ = authResponse.getMessage();
            IT.onPluginRetCallback(201, intlResult, seqID);
        }
    }

    /**
     * 执行分享本地视频操作
     */
    private void doShareLocalVideo(final INTLBaseParams params, final INTLFriendReqInfo reqInfo) {
        // Runs either directly or from the SDK-init Runnable. A missing share service reports 9999
        // and 3 without looking at the media path.
        IShareService shareService = TTGPSdk.getService(IShareService.class);
        if (shareService == null) {
            INTLLog.e("IShareService unavailable");
            IT.onPluginRetCallback(201,
                    new INTLResult(methodID, 9999, 3,
                            "IShareService unavailable"),
                    seqID);
            return;
        }

        try {
            // A null media_path_ makes the File constructor throw NullPointerException, which the
            // catch below reports as 9999.
            String videoPath = reqInfo.media_path_;
            File videoFile = new File(videoPath);
            INTLLog.d("tiktok share videoPath :" + videoPath);
            // isFile is false for a directory or a missing path, so both cases go to the else
            // branch and report 11.
            if (videoFile.isFile() && videoFile.exists()) {
                List<String> medias = new ArrayList<>();
                String absolutePath = videoFile.getAbsolutePath();
                medias.add(absolutePath);
                String appName = IT.getAppName(INTLSDK.getActivity());
                // The result activity is named by a string literal, so renaming or moving that
                // class requires updating this value.
                ShareParams shareParams = new ShareParams("video", medias, "default", appName,
                        "com.fenvitix.friend.ResultHandleActivity");
                // Set before share so that handleShareResponse can route a returning Intent to
                // this service. It is cleared in onResponse and in handleShareResponse, so it is
                // non-null only while a share is pending.
                sShareService = shareService;
                shareService.share(INTLSDK.getActivity(), shareParams, new ShareCallback() {
                    @Override
                    public void onResponse(ShareResponse shareResponse) {
                        sShareService = null;
                        // 处理分享回调
                        handleLocalVideoShareResponse(shareResponse);
                    }
                });
            } else {
                INTLLog.e("tiktok share video is null: ");
                IT.onPluginRetCallback(201,
                        new INTLResult(methodID, 11, 3,
                                " Tiktok share video is null"),
                        seqID);
            }
        } catch (Exception e) {
            // Exceptions from building the share request are caught here and reported as 9999.
            e.printStackTrace();
            INTLLog.e("TikTokFriend shareLocalVideo occ exception:" + e.getMessage());
            IT.onPluginRetCallback(201, new INTLResult(methodID, 9999), seqID);
        }
    }

    /**
     * 处理分享本地视频回调
     */
    public static void handleLocalVideoShareResponse(ShareResponse shareResponse) {
        // Static, so it can run without an instance, and it relies on the static seqID and
        // methodID set by the last share. Both branches attach channel_id 43 and
        // tiktiok_login_for_share false. This separates them from CDN results, which carry true.
        if (shareResponse.isSuccess()) {
            INTLLog.i("[" + seqID + "] tiktok share methodID : " + methodID + " , onSuccess called");
            INTLResult intlResult = new INTLResult();
            intlResult.method_id_ = methodID;
            intlResult.ret_code_ = 0;
            intlResult.third_code_ = 0;
            intlResult.ret_msg_ = "Success";
            JSONObject auth_json_object = new JSONObject();
            try {
                auth_json_object.put("channel_id", 43);
                auth_json_object.put("tiktiok_login_for_share", false);
                intlResult.extra_json_ = auth_json_object.toString();
            } catch (JSONException e) {
                INTLLog.w("[ " + seqID + " ] login json op error: " + e.getMessage());
            }

            IT.onPluginRetCallback(201, intlResult, seqID);
        } else {
            INTLLog.i("[" + seqID + "] tiktok share methodID : " + methodID + " , onError called, errorCode: "
                    + shareResponse.getErrorCode());
            INTLResult intlResult = new INTLResult();
            intlResult.method_id_ = methodID;
            intlResult.ret_code_ = 9999;
            // Failure passes the share SDK's own error code and message through, unlike the CDN
            // auth failure, which uses a fixed -501.
            intlResult.third_code_ = shareResponse.getErrorCode();
            intlResult.ret_msg_ = shareResponse.getErrorMsg();
            JSONObject auth_json_object = new JSONObject();
            try {
                auth_json_object.put("channel_id", 43);
                auth_json_object.put("tiktiok_login_for_share", false);
                intlResult.extra_json_ = auth_json_object.toString();
            } catch (JSONException e) {
                INTLLog.w("[ " + seqID + " ] login json op error: " + e.getMessage());
            }

            IT.onPluginRetCallback(201, intlResult, seqID);
        }
    }

    /**
     * 处理 Intent（用于分享回调）
     * 让 ShareService 处理回调
     */
    public static void handleShareResponse(Intent intent) {
        // 检查是否有待处理的分享请求
        if (intent != null && sShareService != null) {
            // Hands the Intent to the pending share service and then drops it, so the same pending
            // share cannot receive a second Intent.
            sShareService.handleIntent(intent);
            sShareService = null;
        } else {
            // With a null Intent or no pending share, the message is only logged and no result
            // callback is sent.
            INTLLog.e("handleShareResponse: intent or sShareService is null");
        }
    }

    /**
     * 检查 TikTok 或 TikTok Lite 是否已安装
     */
    private boolean isTikTokInstalled() {
        // True if either of the two TikTok package names is reported installed; either one is
        // enough to allow sharing.
        return IT.isAppInstalledNative("com.zhiliaoapp.musically") ||
               IT.isAppInstalledNative("com.ss.android.ugc.trill");
    }
}
