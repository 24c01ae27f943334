/*
 * Posts a VK wall entry with optional text, a link and one image, as an ApiCommand that a
 * VKApiManager runs. Without an image, onExecute posts at once; with one, it loads the bitmap for
 * imagePath through IT.queryBitmap and posts from that callback. For an image, sendVKShare writes
 * the bitmap into the device media store and turns its URI into a file path. It then asks VK for a
 * wall upload server, uploads the file, saves it as a wall photo and appends the resulting
 * attachment to wall.post. Failures caught in the bitmap callback are reported through
 * requestFailed under seqID.
 */
package com.fenvitix.friend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKHttpPostCall;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class VKShareRequest extends ApiCommand<Integer>  {

    /**
     * Ties log lines and the failure callback back to the caller's request.
     */
    private final String seqID;
    private final String text;
    /**
     * Used both as the path given to queryBitmap and as the key for the returned map; null means a
     * post with no photo.
     */
    private final String imagePath;
    private final String url;

    public VKShareRequest(String seqID, String text, String imagePath, String url) {
        this.seqID = seqID;
        this.text = text;
        this.imagePath = imagePath;
        this.url = url;
    }

    @NotNull
    @Override public Integer onExecute(@NotNull VKApiManager manager) throws VKApiException, IOException, InterruptedException {
        if (imagePath != null) {

            // On this path, exceptions from sendVKShare are caught inside onNotify and go to
            // requestFailed instead of propagating out of onExecute.
            IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                @Override
                public void onNotify(HashMap<String, Bitmap> stringBitmapHashMap) {
                    // An empty map, a missing entry and a recycled bitmap all count as failure,
                    // because none can be written to the media store.
                    if (EmptyUtils.isEmpty(stringBitmapHashMap) || stringBitmapHashMap.get(imagePath) == null || stringBitmapHashMap.get(imagePath).isRecycled()) {
                        INTLLog.w("vk share query bitmap onNotify: can't find imagePath: " + imagePath);
                        requestFailed(new Exception("vk share can't find imagePath"));
                        return;
                    }
                    try {
                        sendVKShare(manager, stringBitmapHashMap.get(imagePath));
                    } catch (InterruptedException e) {
                        requestFailed(e);
                    } catch (IOException e) {
                        requestFailed(e);
                    } catch (VKApiException e) {
                        requestFailed(e);
                    }
                }

                @Override
                public void onResult(INTLResult result) {
                    // Only logs; no failure callback is sent from here.
                    INTLLog.w("vk share query bitmap onResult, imagePath : " + imagePath + ", message : " + result.third_msg_);
                }

            }, imagePath);
        } else {
            sendVKShare(manager, null);
        }
        return  0;
    }

    private String getPath(Context context, Uri uri) {
        String result = "";
        
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            if (uri.getPath() != null) {
                result = uri.getPath();
            }
        } else {
            String[] projection = { MediaStore.Images.Media.DATA };

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    result = "file://" + cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
            }
        }

        return result;
    }

    private VKServerUploadInfo getServerUploadInfo(VKApiManager manager) throws VKApiException, IOException, InterruptedException {
        VKMethodCall call = new VKMethodCall.Builder()
                .method("photos.getWallUploadServer")
                .version(manager.getConfig().getVersion())
                .build();
        // The parser returns null when the body is not JSON or has no "response" object. Missing
        // fields fall back to "" or 0 through optString and optInt.
        return manager.execute(call, new VKApiResponseParser<VKServerUploadInfo>() {
            @Override
            public VKServerUploadInfo parse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.optJSONObject("response");
                } catch (JSONException e) {
                    INTLLog.e("vk parse serverUploadInfo error : " + e.getMessage());
                }
                if (jsonObject != null) {
                    return new VKServerUploadInfo(jsonObject.optString("upload_url"), jsonObject.optInt("album_id"), jsonObject.optInt("user_id"));
                }
                return null;
            }
        });
    }

    private String uploadPhoto(Uri uri, VKServerUploadInfo serverInfo, VKApiManager manager) throws VKApiException, IOException, InterruptedException {
        // Sends the file as multipart field "photo" named image.jpg, with a 300000 ms (5 minute)
        // timeout and up to 3 retries.
        VKHttpPostCall call = new VKHttpPostCall.Builder()
                .url(serverInfo.uploadUrl)
                .args("photo", uri, "image.jpg")
                .timeout(TimeUnit.MINUTES.toMillis(5))
                .retryCount(3)
                .build();
        // The upload server's reply is read at the top level, not under "response", for the
        // server, photo and hash values.
        VKFileUploadInfo fileInfo = (VKFileUploadInfo) manager.execute(call, null, new VKApiResponseParser<VKFileUploadInfo>() {
            @Override
            public VKFileUploadInfo parse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    INTLLog.e("vk parse fileUploadInfo error : " + e.getMessage());
                }
                if (jsonObject != null) {
                    return new VKFileUploadInfo(jsonObject.optString("server"), jsonObject.optString("photo"), jsonObject.optString("hash"));
                }
                return null;
            }
        });

        // These three upload values are passed unchanged, so photos.saveWallPhoto turns exactly
        // that uploaded file into a wall photo.
        VKMethodCall saveCall = new VKMethodCall.Builder()
                .method("photos.saveWallPhoto")
                .args("server", fileInfo.server)
                .args("photo", fileInfo.photo)
                .args("hash", fileInfo.hash)
                .version(manager.getConfig().getVersion())
                .build();

        VKSaveInfo save = manager.execute(saveCall, new VKApiResponseParser<VKSaveInfo>() {
            @Override
            public VKSaveInfo parse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // Only the first saved photo is used. If this lookup throws, this parser
                    // returns null.
                    jsonObject = jsonObject.getJSONArray("response").getJSONObject(0);
                } catch (JSONException e) {
                    INTLLog.e("vk parse saveInfo error : " + e.getMessage());
                    jsonObject = null;
                }
                if (jsonObject != null) {
                    return new VKSaveInfo(jsonObject.optInt("id"), jsonObject.optInt("album_id"), jsonObject.optInt("owner_id"));
                }
                return null;
            }
        });
        // Returns whatever attachment string VKSaveInfo builds from the saved photo's id, album
        // and owner values.
        return save.getAttachment();
    }

    /**
     * Builds a comma-separated attachments list with the link first and the photo second. A link L
     * and photo attachment P give "L,P"; a photo alone gives "P". With neither, an empty string is
     * still sent.
     */
    private void sendVKShare(VKApiManager manager, Bitmap bitmap) throws VKApiException, IOException, InterruptedException {
        VKMethodCall.Builder builder = new VKMethodCall.Builder()
                .method("wall.post")
                .version(manager.getConfig().getVersion())
                .args("message", text);
        String attachments = "";
        if (url != null) {
            attachments += url;
        }
        if (bitmap != null) {
            // The upload server is fetched before the bitmap is written, so this call happens even
            // when the media insert later fails.
            VKServerUploadInfo uploadInfo = getServerUploadInfo(manager);
            Uri uri = null;
            try {
                // Any exception here, including Uri.parse receiving null from insertImage, is
                // logged. The photo is then skipped and the post goes out with text and link only.
                uri = Uri.parse(MediaStore.Images.Media.insertImage(INTLSDK.getActivity().getContentResolver(), bitmap, null, null));
            } catch (Exception e) {
                INTLLog.e("vk write photo to media error : " + e.getMessage());
            }
            if (uri != null) {
                if (attachments.length() > 0) attachments += ",";
                // Converts the media-store content URI into a file URI, which is what uploadPhoto
                // sends.
                String uriPath = getPath(INTLSDK.getActivity(), uri);
                String attachment = uploadPhoto(Uri.parse(uriPath), uploadInfo, manager);
                attachments += attachment;
            }
        }
        builder = builder.args("attachments", attachments);
        VKMethodCall call = builder.build();
        // Reads response.post_id. The parser yields null on malformed JSON, and the caller does
        // not use the value.
        manager.execute(call, new VKApiResponseParser<Integer>() {
            @Override
            public Integer parse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("response");

                    return jsonObject.getInt("post_id");
                } catch (JSONException e) {
                    INTLLog.e("vk parse share response error : " + e.getMessage());
                }

                return null;
            }
        });
    }

    /**
     * Reports code 1100 with its message and method id 201 through IT.onPluginRetCallback, keyed
     * by seqID.
     */
    private void requestFailed(Exception e) {
        INTLLog.i("[" + seqID +"] vk share error : " + e.getMessage());

        INTLResult result = new INTLFriendResult();
        result.ret_code_ = 1100;
        result.ret_msg_ = IT.getRetMsg(1100);
        result.method_id_ = 201;
        IT.onPluginRetCallback(201, result, seqID);
    }
}
