/*
 * Monitoring contract with two forms: a raw report keyed by int web id with string data, and
 * performance, error and event reports carrying a web view, event name and parameter map.
 */
package com.tencent.weg.web.api.service;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.Map;

public interface WebMonitorService extends IWebService {

    void onReport(int webId, String event, String data);

    void performance(IWebView webView, String event, Map<String, Object> params);

    void error(IWebView webView, String event, Map<String, Object> params);

    void event(IWebView webView, String event, Map<String, Object> params);

}
