/*
 * Event callbacks telling listeners when a web view's tab bar is hidden or shown.
 */
package com.tencent.weg.web.ui.hok.api;

import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.webview.IWebView;

public interface WebTabBarVisibilityEvent extends IWebEvent {

    void onHide(IWebView webView);

    void onShow(IWebView webView);
}
