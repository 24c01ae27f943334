/*
 * Service contract for JS console messages, keyed by web view: one method receives a message, one
 * returns a list, and one cleans them.
 */
package com.tencent.weg.web.api.service;

import android.webkit.ConsoleMessage;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.List;

/**
 * 用于对JS端console.log的日志统一处理
 */
public interface WebConsoleLogService extends IWebService {
    void onConsoleMessage(IWebView iWebView, ConsoleMessage consoleMessage);

    List<ConsoleMessage> getMessage(IWebView iWebView);

    void cleanMessage(IWebView iWebView);
}
