/*
 * Lets a web page pick files, take a photo or record a video by launching system intents from the
 * Activity that hosts the IWebView, reporting results through a BridgeCallback. Each path first
 * resolves that Activity and reports an error if the web view is not attached to one;
 * ActivityUtil.startActivityForResult then delivers the result. A pick answers with a JSON object
 * whose "path" is an array of URI strings, and a capture answers with the temp file's FileProvider
 * URI under "path". A result code other than RESULT_OK answers success with no data.
 */
package com.tencent.weg.web.base.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.util.FileUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaChooseUtil {
    public static final String TAG = "MediaChooseUtil";

    public static void chooseMedia(IWebView webView, String type, boolean withMultipleSelect, BridgeCallback result) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        if (withMultipleSelect) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        chooseMedia(webView, intent, result);
    }

    /**
     * Creates an .mp4 temp file and asks the capture app to write into its FileProvider URI. The
     * authority is the package name plus ".wegweb.fileprovider", and FileProvider accepts the file
     * only if a provider with that authority covers its location.
     */
    public static void recordVideo(IWebView webView, BridgeCallback result) {
        Context context = webView.getContext();
        Activity contextActivity = UIUtil.getActivityFromContext(context);
        if (contextActivity == null) {
            result.error("WebView doesn't attached to window");
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File file = null;
        try {
            file = FileUtil.createTempFile(".mp4");
        } catch (Throwable t) {
            result.error("create temp file failed");
            return;
        }
        if (file != null) {
            Uri uri = FileProvider.getUriForFile(contextActivity, context.getPackageName() + ".wegweb.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The URI created above is what gets reported; the capture app's result Intent is not
            // read.
            ActivityUtil.startActivityForResult(contextActivity, intent, (requestCode, responseCode, response) -> {
                if (responseCode == Activity.RESULT_OK) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("path", uri);
                        result.success(object);
                    } catch (Throwable t) {
                        result.error("take photo failed, cause=" + t);
                    }
                } else {
                    result.success();
                }
            });
        }
    }

    /**
     * Same flow as recordVideo, with ACTION_IMAGE_CAPTURE and a .jpg temp file.
     */
    public static void takePhoto(IWebView webView, BridgeCallback result) {
        Context context = webView.getContext();
        Activity contextActivity = UIUtil.getActivityFromContext(context);
        if (contextActivity == null) {
            result.error("WebView doesn't attached to window");
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try {
            file = FileUtil.createTempFile(".jpg");
        } catch (Throwable t) {
            result.error("create temp file failed");
            return;
        }
        if (file != null) {
            Uri uri = FileProvider.getUriForFile(contextActivity, context.getPackageName() + ".wegweb.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            ActivityUtil.startActivityForResult(contextActivity, intent, (requestCode, responseCode, response) -> {
                if (responseCode == Activity.RESULT_OK) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("path", uri);
                        result.success(object);
                    } catch (Throwable t) {
                        result.error("take photo failed, cause=" + t);
                    }
                } else {
                    result.success();
                }
            });
        }
    }

    /**
     * Launches any prepared picker intent and turns its result into the "path" array.
     */
    public static void chooseMedia(IWebView webView, Intent intent, BridgeCallback result) {
        Context context = webView.getContext();
        Activity contextActivity = UIUtil.getActivityFromContext(context);
        if (contextActivity == null) {
            result.error("WebView doesn't attached to window");
            return;
        }
        ActivityUtil.startActivityForResult(contextActivity, intent, (requestCode, responseCode, response) -> {
            if (responseCode == Activity.RESULT_OK) {
                try {
                    JSONArray path = new JSONArray();
                    JSONObject object = new JSONObject();
                    // An OK result that carries no Intent is reported as an error, not as an empty
                    // success.
                    if (response == null) {
                        result.error("choose multi media failed, response is null");
                        return;
                    }

                    ClipData clipData = response.getClipData();
                    // A single pick arrives in getData, a multiple pick in ClipData, whose items
                    // are read in order; e.g. three chosen images give a path array of three URI
                    // strings.
                    if (clipData == null) {
                        // 单选
                        Uri responseUri = response.getData();
                        if (responseUri == null) {
                            result.error("choose media failed, response uri is null");
                            return;
                        }
                        path.put(responseUri.toString());
                        object.put("path", path);
                        result.success(object);
                    } else {
                        final int count = clipData.getItemCount();
                        // 多选
                        for (int i = 0; i < count; i++) {
                            path.put(
                                    response.getClipData()
                                            .getItemAt(i)
                                            .getUri()
                                            .toString()
                            );
                        }
                        object.put("path", path);
                        result.success(object);
                    }
                } catch (Throwable t) {
                    // Any failure while building the JSON, such as a clip item without a URI, is
                    // logged and reported as an error.
                    WebLog.e(TAG, "choose media failed, cause=" + t);
                    result.error("choose media failed, cause=" + t);
                }
            } else {
                result.success();
            }
        });
    }
}
