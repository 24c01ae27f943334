/*
 * Language contract: init takes a string-to-string config map, and getValue looks up a key for a
 * given web view.
 */
package com.tencent.weg.web.api.service;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.Map;

public interface WebMultiLanguageService extends IWebService {

    void init(Map<String, String> configMap);

    String getValue(IWebView webView, String key);

}
