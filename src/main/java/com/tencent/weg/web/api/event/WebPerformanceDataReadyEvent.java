/*
 * Event contract that passes a web view and a map of named performance values to a listener.
 */
package com.tencent.weg.web.api.event;

import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.HashMap;

public interface WebPerformanceDataReadyEvent extends IWebEvent {

    void onPerformanceReady(IWebView webView, HashMap<String, Object> data);

}
