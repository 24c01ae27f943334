package com.tencent.weg.web.api.monitor;

import com.tencent.weg.web.api.webview.IWebView;

/**
 * 网络状态探测
 */
public interface IDetector {

    /**
     * 检测页面状态、服务器链接情况等网路状态错误进行上报
     *
     * @param view 页面
     * @param url  检测页面
     */
    void detector(IWebView view, String url);

}
