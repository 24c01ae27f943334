/*
 * Debug service contract that builds a floating debug view for a web view, with an online flag,
 * and looks up debug strings by key.
 */
package com.tencent.weg.web.api.service;

import android.content.Context;
import android.view.View;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * WEB调试Service
 */
public interface WebDebugService extends IWebService  {

    public View getDebugFloatBallView(Context context, IWebView webView, boolean isOnline);

    public String getDebugInfo(String key);
}
