/*
 * Handles the VK friend channel: text, link and image sharing through VKShareRequest, and paged
 * friend lists through VKFriendsRequest. Both requests run asynchronously through VK.execute and
 * report through IT.onPluginRetCallback from their success or fail callbacks. share needs both the
 * VK app installed and a logged-in VK session, while queryFriends only needs the login.
 * sendMessage always reports an unsupported result, and the constructor initializes VKUtil with
 * the caller's sequence ID.
 */
package com.fenvitix.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.friend.INTLPersonInfo;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class VKFriend implements FriendInterface {
    private final String VK_FRIEND_REPORT_TYPE = "VKFriend";

    public VKFriend(String seq_id) {
        INTLLog.i("[ " + seq_id + "]  Line Friend initialize start ");
        VKUtil.initialize(seq_id);
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams params, int methodID) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        return false;
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + params.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        String seq_id = params.seq_id_;
        // The install check runs before the login check, so a missing app reports 15 even when a
        // VK session exists.
        if (!IT.isAppInstalledNative("com.vkontakte.android")) {
            IT.onPluginRetCallback(
                    201,
                    new INTLResult(params.method_id_, 15, -1, ""),
                    seq_id);
            INTLLog.w("[ " + seq_id + " ] vk share failed, need vk app installed");
            return;
        }

        if (VK.isLoggedIn()) {
            // Types 10000, 10001 and 10002 share one path; which fields are filled decides what is
            // shared. Any other type reports 7.
            switch (reqInfo.type_) {
                case 10000:
                case 10001:
                case 10002:
                    sendTextLinkOrImage(params.method_id_, reqInfo, seq_id);
                    break;
                default:
                    INTLLog.w("[" + seq_id + "] ,no support for vk share type : " + reqInfo.type_);
                    IT.onPluginRetCallback(201,
                            new INTLResult(201, 7),
                            seq_id);
                    break;
            }
        } else {
            INTLLog.i("[ " + seq_id + " ] vk share need login");
            // When logged out, the result uses code 10 with its standard message, and no login is
            // attempted here.
            INTLResult intlResult = new INTLFriendResult();
            intlResult.ret_code_ = 10;
            intlResult.ret_msg_ = IT.getRetMsg(intlResult.ret_code_);
            intlResult.method_id_ = 201;
            IT.onPluginRetCallback(201, intlResult, seq_id);
        }

    }

    private void sendTextLinkOrImage(int methodID, INTLFriendReqInfo reqInfo,
                                            String seqID) {
        INTLLog.i("[" + seqID + "] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
        String message = reqInfo.description_;
        // Empty image path or link is turned into null before building the request. image_path_
        // and link_ must be non-null, or length() throws.
        String imageURL = (reqInfo.image_path_.length() > 0) ? reqInfo.image_path_ : null;
        String shareLink = (reqInfo.link_.length() > 0) ? reqInfo.link_ : null;

        VK.execute(new VKShareRequest(seqID, message, imageURL, shareLink), new VKApiCallback<Integer>() {
            @Override
            public void success(final Integer response) {
                INTLLog.i("[" + seqID + "] vk share finish");
                INTLResult intlResult = new INTLFriendResult();
                intlResult.ret_code_ = 0;
                intlResult.ret_msg_ = IT.getRetMsg(intlResult.ret_code_);
                intlResult.method_id_ = methodID;
                IT.onPluginRetCallback(201, intlResult,
                        seqID);

            }

            @Override
            public void fail(@NotNull final Exception error) {
                INTLLog.i("[" + seqID + "] vk share error : " + error.getMessage());
                INTLResult intlResult = new INTLFriendResult();
                // Every failure maps to 1100; the exception message appears only in the log.
                intlResult.ret_code_ = 1100;
                intlResult.ret_msg_ = IT.getRetMsg(intlResult.ret_code_);
                intlResult.method_id_ = methodID;
                IT.onPluginRetCallback(201, intlResult,
                        seqID);
            }
        });
    }

    @Override
    public void queryFriends(INTLBaseParams params, int startNum, int num, boolean withSdkInfo) {
        INTLLog.i("[" + params.seq_id_ + "] vk queryFriends start");
        String seq_id = params.seq_id_;
        if (VK.isLoggedIn()) {
            Map<String, String> photoParam = new HashMap<>();
            try {
                // An empty or malformed extra_json_ throws, gets logged, and the query goes on
                // without a photo field. For example, {"photoFieldName":"photo_100"} puts photo to
                // photo_100 in the map, and the request asks for "sex,country,city,photo_100".
                JSONObject json_result = new JSONObject(params.extra_json_);
                if (json_result.optString("photoFieldName").length() > 0) {
                    photoParam.put("photo", json_result.optString("photoFieldName"));
                }
            } catch (JSONException e) {
                INTLLog.e("[" + seq_id + "] vk queryFriends parse extraJson error : " + e.getMessage());
            }
            // startNum acts as a page index, so offset is startNum * num. For example, startNum 2
            // and num 20 request 20 friends starting at offset 40.
            VK.execute(new VKFriendsRequest(VK.getUserId(), num, startNum * num, photoParam),
                    new VKApiCallback<ArrayList<INTLPersonInfo>>() {
                @Override
                public void success(final ArrayList<INTLPersonInfo> friend_info_list_) {
                    INTLLog.i("[" + seq_id + "] vk queryFriends finish");
                    INTLFriendResult friendResult = new INTLFriendResult();
                    friendResult.friend_info_list_ = friend_info_list_;
                    friendResult.ret_code_ = 0;
                    friendResult.ret_msg_ = IT.getRetMsg(friendResult.ret_code_);
                    friendResult.method_id_ = 203;
                    IT.onPluginRetCallback(202, friendResult, seq_id);
                }

                @Override
                public void fail(@NotNull final Exception error) {
                    INTLLog.i("[" + seq_id + "] vk queryFriends error");
                    INTLFriendResult friendResult = new INTLFriendResult();
                    // Any request error reports -1, and the friend list stays unset.
                    friendResult.ret_code_ = -1;
                    friendResult.ret_msg_ = IT.getRetMsg(friendResult.ret_code_);
                    friendResult.method_id_ = 203;
                    IT.onPluginRetCallback(202, friendResult,
                            seq_id);
                }
            });

        } else {
            INTLLog.i("[ " + seq_id + " ] vk queryFriends need login");
            INTLResult intlResult = new INTLFriendResult();
            intlResult.ret_code_ = 10;
            intlResult.ret_msg_ = IT.getRetMsg(intlResult.ret_code_);
            intlResult.method_id_ = 203;
            IT.onPluginRetCallback(202, intlResult, seq_id);
        }
    }

    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.w("[ " + params.seq_id_ + " ] no support for vk share type : " + reqInfo.type_);
        // Unsupported for VK; a result is sent right away without checking login or app.
        IT.onPluginRetCallback(201, new INTLResult(202, 7), params.seq_id_);
    }
}
