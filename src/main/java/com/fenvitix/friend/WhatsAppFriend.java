/*
 * Shares text, an image or a video to WhatsApp by starting ACTION_SEND intents limited to the
 * WhatsApp package. share is the only operation that does work; queryFriends and sendMessage
 * report code 7 at once. Before dispatching on reqInfo.type_, share registers an activity handler
 * that deletes temporary share files on destroy and checks that WhatsApp is installed. Results go
 * back through IT.onPluginRetCallback, keyed by the request's sequence id.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.HashMap;

public class WhatsAppFriend implements FriendInterface {

    //channel : WhatsApp
    public static final String WHATSAPP_CHANNEL = "WhatsApp";
    // plugin : INTLWhatsApp
    public static final String WHATSAPP_PLUGIN = "INTLWhatsApp";
    //Intent  类型 常量
    private static final String TYPE_TEXT = "text/plain";
    private static final String TYPE_IMAGE = "image/*";
    private static final String TYPE_VIDEO = "video/*";
    private static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    /**
     * Logs the sequence id and registers this plugin's name, a fixed version string and the
     * channel with IT.
     */
    public WhatsAppFriend(String seqId) {
        INTLLog.i("[" + seqId + "] WhatsAppFriend init");
        IT.reportPlugin(WHATSAPP_PLUGIN, "1.17.14.325", WHATSAPP_CHANNEL, "", seqId);
    }

    /**
     * On a null or empty path it reports result (202, 11) and returns true so the caller stops.
     * The log text names image_path_ even when a video path is checked.
     */
    private boolean isEmptyPath(String seqId, String path) {
        if (EmptyUtils.isEmpty(path)) {
            INTLLog.w("[" + seqId + "] reqInfo.image_path_ is empty");
            IT.onPluginRetCallback(201, new INTLResult(202, 11), seqId);
            return true;
        }
        return false;
    }

    /**
     * Setting the action and package here means only WhatsApp can receive the share. Success is
     * reported right after startActivity, not after the user actually sends.
     */
    private void sendIntent(INTLBaseParams baseParams, final Intent intent) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage(WHATSAPP_PACKAGE_NAME);
        INTLSDK.getActivityCur().startActivity(intent);
        IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 0), baseParams.seq_id_);
    }

    private void sendImageMessage(final INTLBaseParams baseParams, final String imgPath) {
        if (isEmptyPath(baseParams.seq_id_, imgPath)) {
            return;
        }
        final Intent sendIntent = new Intent();
        sendIntent.setType(TYPE_IMAGE);
        // onResult passes a non-zero code on with this request's method id. onNotify saves the
        // bitmap to a local file and attaches it as a content URI.
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(INTLResult result) {
                if (result.ret_code_ == 0) {
                    WhatsAppFriend.this.sendIntent(baseParams, sendIntent);
                } else {
                    IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, result.ret_code_), baseParams.seq_id_);
                }
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> bitmapHashMap) {
                // When saving fails and no file comes back, this callback neither sends an intent
                // nor reports a result.
                File myFile = WhatsAppFileProvider.saveBitmapToLocal(bitmapHashMap.get(imgPath));
                if (myFile != null) {
                    Uri imgUri = WhatsAppFileProvider.getUriFromFile(INTLSDK.getActivityCur(), myFile);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    WhatsAppFriend.this.sendIntent(baseParams, sendIntent);
                }
            }
        }, imgPath);
    }

    private void sendTextMessage(INTLBaseParams params, String content) {
        // Send WhatsApp text message content
        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT,content);
        intent.setType(TYPE_TEXT);
        sendIntent(params, intent);
    }

    private void sendVideoMessage(final INTLBaseParams params, String videoPath) {
        if (isEmptyPath(params.seq_id_, videoPath)) {
            return;
        }
        // send video
        final Intent intent = new Intent();
        intent.setType(TYPE_VIDEO);
        File mediaFile = new File(videoPath);
        INTLLog.d("[ " + params.seq_id_ + " ]  videoPath :" + videoPath);
        // A missing path or a directory is rejected with (202, 11) before any URI is built.
        if (!mediaFile.isFile() || !mediaFile.exists()) {
            INTLLog.w("[ " + params.seq_id_ + " ]  videoPath error ");
            IT.onPluginRetCallback(201, new INTLResult(202, 11), params.seq_id_);

            return;
        }
        // A content URI from the file provider, together with FLAG_GRANT_READ_URI_PERMISSION, lets
        // WhatsApp read the file without access to its path.
        Uri contentUri = WhatsAppFileProvider.getUriFromFile(INTLSDK.getActivityCur(), mediaFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        sendIntent(params,intent);
    }

    @Override
    public void queryFriends(INTLBaseParams params, int pageOffset, int limitCount, boolean forceRefresh) {
        INTLLog.w("[" + params.seq_id_ + "] queryFriends is backend interface, it should not execute here");
        INTLFriendResult result = new INTLFriendResult();
        result.ret_code_ = 7;
        result.ret_msg_ = IT.getRetMsg(7);
        result.method_id_ = 203;
        IT.onPluginRetCallback(202, result, params.seq_id_);
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams params, int methodId) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        return false;
    }

    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.e("[" + params.seq_id_ + "], no support for sendMessage");
        // sendMessage is unsupported and reports code 7 with the caller's method id.
        IT.onPluginRetCallback(201, new INTLResult(params.method_id_, 7), params.seq_id_);
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + params.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        // Clearing first keeps only the latest share's cleanup handler. Its onDestroy deletes the
        // files that saveBitmapToLocal wrote for sharing.
        WhatsAppLifeCycleObserver.mActivityMessageQueue.clear();
        WhatsAppLifeCycleObserver.mActivityMessageQueue.add(new IActivityEventHandler() {
            @Override
            public void onDestroy() {
                super.onDestroy();
                WhatsAppFileProvider.deletedWhatsAppShareFile();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        });

        final boolean isInstalled = IT.isAppInstalledNative(WHATSAPP_PACKAGE_NAME);
        if (!isInstalled) {
            // Code 15 is reported before any intent is built if WhatsApp is not installed.
            IT.onPluginRetCallback(201, new INTLResult(202, 15), params.seq_id_);
            return;
        }
        // Type 10001 shares the link as text, 10000 the description as text, 10004 a video file
        // and 10002 an image. Any other type gets code 7.
        switch (reqInfo.type_) {
            case 10001:
                sendTextMessage(params, reqInfo.link_);
                break;
            case 10000:
                sendTextMessage(params, reqInfo.description_);
                break;
            case 10004:
                sendVideoMessage(params, reqInfo.media_path_);
                break;
            case 10002:
                sendImageMessage(params, reqInfo.image_path_);
                break;
            default:
                INTLLog.w("[ " + params.seq_id_ + " ] no support for facebook sendMessage type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(202, 7), params.seq_id_);
        }
    }


}
