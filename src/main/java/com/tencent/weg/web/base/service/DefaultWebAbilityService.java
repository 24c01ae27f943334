/*
 * Answers a web page's file-chooser request by sending it to photo capture, video recording or a
 * media picker, and hands the chosen paths back through the page's value callback. The callback is
 * cached in a field so that the bridge callback built inside onShowFileChooser can reply later,
 * once the media result arrives. The error and data branches clear the field after they reply. The
 * other hooks do little: permission requests are ignored, dialogs are not handled here, toasts go
 * to the view's activity, and the user agent is returned unchanged.
 */
package com.tencent.weg.web.base.service;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.BridgeResponse;
import com.tencent.weg.web.api.service.WebAbilityService;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.IFileChooserParam;
import com.tencent.weg.web.api.webview.IJsResult;
import com.tencent.weg.web.api.webview.IPermissionCallback;
import com.tencent.weg.web.api.webview.IValueCallback;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.util.MediaChooseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 默认的基础能力提供实现
 */
public class DefaultWebAbilityService implements WebAbilityService {

    /**
     * Holds the page's callback between onShowFileChooser and the asynchronous media result; each
     * new chooser request overwrites it.
     */
    @Nullable
    private IValueCallback<Uri[]> tmpValueCallback;

    @Override
    public void onPermissionRequest(final IWebView view, final String[] resources, final IPermissionCallback callback) {

    }

    @Override
    public boolean onShowFileChooser(final IWebView view, @Nullable final IValueCallback<Uri[]> filePathCallback, final IFileChooserParam fileChooserParams) {
        // 缓存回调
        tmpValueCallback = filePathCallback;

        // 创建选择照片的回调
        BridgeCallback chooseImageCallback = new BridgeCallback() {
            @Override
            public void error(BridgeResponse response) {

            }

            @Override
            public void success() {
                // 取消
                if (tmpValueCallback != null) {
                    // A completion that carries no data is reported to the page as a cancellation
                    // by passing null.
                    tmpValueCallback.onReceiveValue(null);
                }
            }

            @Override
            public void error(String msg) {
                if (tmpValueCallback != null) {
                    tmpValueCallback.onReceiveValue(null);
                    // Cleared so that a later result cannot answer the same request a second time.
                    tmpValueCallback = null;
                }
            }

            @Override
            public void success(JSONObject data) {
                // The result may carry "path" either as an array of files or as a single string;
                // in the string case optJSONArray returns null, which selects the else branch
                // below.
                JSONArray paths = data.optJSONArray("path");
                if (tmpValueCallback != null && paths != null) {
                    List<Uri> pathArray = new ArrayList<>();
                    String path;
                    for (int i = 0; i < paths.length(); i++) {
                        path = paths.optString(i);
                        // Empty entries are skipped, so ["a", "", "b"] yields two Uris; if every
                        // entry is empty, the page receives an empty array rather than null.
                        if (path == null || path.isEmpty()) {
                            continue;
                        }
                        pathArray.add(Uri.parse(path));
                    }
                    Uri[] result = pathArray.toArray(new Uri[0]);
                    tmpValueCallback.onReceiveValue(result);
                    tmpValueCallback = null;
                } else if (paths == null && tmpValueCallback != null) {
                    // In the single-file form, the one path string is wrapped in a one-element
                    // array.
                    String path = data.optString("path");
                    tmpValueCallback.onReceiveValue(new Uri[]{Uri.parse(path)});
                    tmpValueCallback = null;
                }
            }
        };


        boolean isImage = true;
        for (String accept : fileChooserParams.getAcceptTypes()) {
            if (accept.contains("video")) {
                isImage = false;
                break;
            }
        }


        // old capture
        if (fileChooserParams.isCaptureEnabled()) {
            // In capture mode the camera is used directly, and the accept types choose between a
            // still photo and a recording.
            if (isImage) {
                MediaChooseUtil.takePhoto(view, chooseImageCallback);
            } else {
                MediaChooseUtil.recordVideo(view, chooseImageCallback);
            }
            return true;
        }

        // open album
        MediaChooseUtil.chooseMedia(view, fileChooserParams.createIntent(), chooseImageCallback);

        // Both paths return true to claim the request; the reply arrives later through
        // chooseImageCallback.
        return true;
    }

    @Override
    public boolean showDialog(IWebView webView, @Nullable String content, @Nullable String defaultValue, @Nullable IJsResult callback) {
        return false;
    }

    @Override
    public void showToast(IWebView webView, String msg) {
        // No toast is shown when no activity can be found for the view.
        Activity activity = UIUtil.getActivityFromView(webView.getView());
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getCustomUA(String userAgentString) {
        return userAgentString;
    }

}
