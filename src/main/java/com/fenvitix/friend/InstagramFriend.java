/*
 * Shares text links, images and videos to the Instagram app through explicit ACTION_SEND intents,
 * and reports every outcome through IT.onPluginRetCallback, keyed by the caller's method id and
 * sequence id. sendMessage and share first check that Instagram is installed and then wipe the
 * share cache directory. They then branch on the request type. Image shares fetch a Bitmap through
 * IT.queryBitmap and save it into that directory, while video shares copy the local file there.
 * Either way, the saved file is turned into a URI and handed to sendIntent, which launches
 * Instagram. queryFriends, isBackendSupported and needChannelUid reject or disable their features
 * outright.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.FileUtils;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class InstagramFriend implements FriendInterface {
    public static final String INTL_INSTAGRAM_PLUGIN = "INTLInstagram";
    public static final String INTL_INSTAGRAM_CHANNEL = "Instagram";
    // 分享文件的缓存文件夹
    private final String INSTAGRAM_SHARE_DIRECTORY = "instagram_share";
    /**
     * Passed as the compression quality to IT.saveBitmapToLocal for every image share.
     */
    private final int IMAGE_COMPRESSION_QUALITY = 100;
    /**
     * Built from the host app's package name when the object is constructed, so
     * INTLSDK.getActivityCur() must already return an activity then; it must also match the
     * authority of a declared FileProvider, otherwise FileProvider.getUriForFile throws
     * IllegalArgumentException.
     */
    private final String INSTAGRAM_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".instagram.provider";
    private final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";

    public InstagramFriend(String seqID) {
        INTLLog.i("[" + seqID + "] InstagramFriend init");
        IT.reportPlugin(INTL_INSTAGRAM_PLUGIN, "1.17.14.325", INTL_INSTAGRAM_CHANNEL, "", "");
    }

    @Override
    public void queryFriends(INTLBaseParams baseParams, int friendsType, int index, boolean canIgnore) {
        // Friend queries are not implemented: result code 7 is reported at once and nothing is
        // queried.
        IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

        // Checked before anything else so that no intent is fired when no Instagram package can
        // receive it; the caller gets result code 15 instead.
        if (!isInstagramInstalled()) {
            INTLLog.w(INSTAGRAM_PACKAGE_NAME + " not installed");
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 15), baseParams.seq_id_);
            return;
        }

        // 先清空Instagram缓存文件
        FileUtils fileUtils = new FileUtils();
        // Clears the files left by earlier shares, so the directory only ever holds the current
        // request's file; sendMessage writes no file but clears it all the same.
        fileUtils.deleteDir(IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY));

        Intent intent = new Intent();
        // Only type 10001 is handled, sending link_ as plain text; every other type gets result
        // code 7.
        switch (reqInfo.type_) {
            case 10001:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, reqInfo.link_);

                sendIntent(intent);
                // Success is reported as soon as startActivity returns, so code 0 means Instagram
                // was launched, not that anything was posted.
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 0), baseParams.seq_id_);
                break;
            default:
                INTLLog.w("[" + baseParams.seq_id_ + "], no support for instagram send message type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
        }
    }

    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

        if (!isInstagramInstalled()) {
            INTLLog.w(INSTAGRAM_PACKAGE_NAME + " not installed");
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 15), baseParams.seq_id_);
            return;
        }

        // 先清空Instagram缓存文件
        FileUtils fileUtils = new FileUtils();
        fileUtils.deleteDir(IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY));

        // Type 10002 shares the image at image_path_ and type 10004 shares the video at
        // media_path_; each helper reports its own result.
        switch (reqInfo.type_) {
            case 10002:
                saveImageAndShare(baseParams.seq_id_, baseParams.method_id_, reqInfo.image_path_);
                break;
            case 10004:
                saveVideoAndShare(baseParams.seq_id_, baseParams.method_id_, reqInfo.media_path_);
                break;
            default:
                INTLLog.w("[" + baseParams.seq_id_ + "], no support for instagram share type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
        }
    }

    /**
     * Result handling lives entirely in the callback handed to IT.queryBitmap, which is asked for
     * the bitmap keyed by imagePath; this method itself reports nothing.
     */
    private void saveImageAndShare(final String seqID, final int methodID, final String imagePath) {
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(INTLResult result) {
                INTLLog.i("[ " + seqID + " ] queryBitmap onResult: " + result.toString());
                // Forwards the query's result unchanged to the caller.
                IT.onPluginRetCallback(201, result, seqID);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> caches) {
                // An empty map, a missing entry or a recycled bitmap, which can no longer be
                // compressed, all end with result code 8 and no intent.
                if (EmptyUtils.isEmpty(caches)) {
                    INTLLog.w("[" + seqID + "] query bitmap onNotify has empty result");
                    IT.onPluginRetCallback(201, new INTLResult(methodID, 8), seqID);
                    return;
                }

                Bitmap bitmap = caches.get(imagePath);
                if (bitmap == null || bitmap.isRecycled()) {
                    INTLLog.w("[" + seqID + "] saveBitmapToFile invalid bitmap");
                    IT.onPluginRetCallback(201, new INTLResult(methodID, 8), seqID);
                    return;
                }

                // Written into the share directory that share() has just cleared, under the name
                // prefix "image".
                File shareFile = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, INSTAGRAM_SHARE_DIRECTORY, "image", IMAGE_COMPRESSION_QUALITY);
                Uri imageUri;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    INTLLog.i("[ " + seqID + " ] providerAuth path : " + INSTAGRAM_PROVIDER_AUTH);
                    imageUri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), INSTAGRAM_PROVIDER_AUTH, shareFile);
                } else {
                    imageUri = Uri.fromFile(shareFile);
                }

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                InstagramFriend.this.sendIntent(intent);

                IT.onPluginRetCallback(201, new INTLResult(methodID, 0), seqID);
            }
        }, imagePath);
    }

    /**
     * Only existing local files are accepted. The video is copied into the share directory as
     * "video" plus the current milliseconds plus ".mp4", whatever the source extension, and that
     * copy's URI is what Instagram receives.
     */
    private void saveVideoAndShare(final String seqID, final int methodID, final String videoPath) {
        Intent intent = new Intent();
        intent.setType("video/*");
        File videoFile = new File(videoPath);
        // 视频必须是本地文件
        if (!videoFile.exists()) {
            IT.onPluginRetCallback(201, new INTLResult(methodID, 7, -1, "file " + videoPath + " not exist, not support network video"), seqID);
            return;
        }
        File shareFile = new File(IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY), "video" + System.currentTimeMillis() + ".mp4");
        copyFile(videoFile, shareFile);
        // copyFile swallows its errors and deletes the partial copy, so checking that the copy
        // exists is the only way a failed copy shows up here.
        if (!shareFile.exists()) {
            IT.onPluginRetCallback(201, new INTLResult(methodID, 8, -1, "copy video " + videoPath + " failed"), seqID);
            return;
        }

        Uri shareUri;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            INTLLog.i("[ " + seqID + " ] providerAuth path : " + INSTAGRAM_PROVIDER_AUTH);
            shareUri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), INSTAGRAM_PROVIDER_AUTH, shareFile);
        } else {
            shareUri = Uri.fromFile(shareFile);
        }

        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        sendIntent(intent);
        IT.onPluginRetCallback(201, new INTLResult(methodID, 0), seqID);
    }

    /**
     * Copies the whole file with one transferTo call from offset 0; on any I/O error it prints the
     * trace, deletes dest and returns normally.
     */
    private void copyFile(File source, File dest) {
        try (FileInputStream fi = new FileInputStream(source);
             FileOutputStream fo = new FileOutputStream(dest)) {
            FileChannel inChannel = fi.getChannel();
            FileChannel outChannel = fo.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dest.delete();
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
        }
    }

    /**
     * Every send and share ends here: ACTION_SEND with setPackage targets only Instagram, and the
     * read-URI grant lets it open the content URI in EXTRA_STREAM.
     */
    private void sendIntent(Intent intent) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage(INSTAGRAM_PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        INTLSDK.getActivityCur().startActivity(intent);
    }

    /**
     * Asks INTLTools with the application context whether the Instagram package is installed.
     */
    private boolean isInstagramInstalled() {
        boolean isInstalled = INTLTools.isAppInstalled(INTLSDK.getActivityCur().getApplicationContext(), INSTAGRAM_PACKAGE_NAME);
        return isInstalled;
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int friendType) {
        // Backend friend features are never offered for this channel, whatever the friend type.
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        // Requests to this channel never need a channel UID.
        return false;
    }
}
