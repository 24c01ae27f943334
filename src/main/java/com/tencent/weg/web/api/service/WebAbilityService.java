/*
 * Service contract for platform abilities a web view needs: a custom user agent keyed by a string
 * web view id, file choosing, toasts, dialogs and permission requests. The file chooser callback
 * and the dialog's title, message and JS result are all Nullable, so an implementation must handle
 * their absence. Permission outcomes go back through the supplied callback rather than a return
 * value.
 */
package com.tencent.weg.web.api.service;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.webview.IFileChooserParam;
import com.tencent.weg.web.api.webview.IJsResult;
import com.tencent.weg.web.api.webview.IPermissionCallback;
import com.tencent.weg.web.api.webview.IValueCallback;
import com.tencent.weg.web.api.webview.IWebView;

public interface WebAbilityService extends IWebService {

    /**
     * 自定义UA
     *
     * @return 返回自定义 UA 返回 null 不添加
     */
    String getCustomUA(String webViewId);

    /**
     * 显示文件选择器
     */
    boolean onShowFileChooser(IWebView webView,
                              @Nullable IValueCallback<Uri[]> filePathCallback, IFileChooserParam fileChooserParams);

    /**
     * 显示 Toast
     */
    void showToast(IWebView webView, String message);

    /**
     * 显示 Dialog
     */
    boolean showDialog(IWebView webView, @Nullable String title, @Nullable String message, @Nullable IJsResult jsResult);

    /**
     * 权限请求
     */
    void onPermissionRequest(IWebView webView, String[] permissions, IPermissionCallback permissionCallback);

}
