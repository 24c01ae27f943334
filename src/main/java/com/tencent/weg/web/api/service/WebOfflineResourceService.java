package com.tencent.weg.web.api.service;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * 用来加载离线包内的静态资源，提高 H5 资源加载速度，提升用户体验。
 */
public interface WebOfflineResourceService extends IWebService {

    /**
     * 尝试下载离线包并解压，若离线包已经存在，则这次下载将会覆盖之前的资源。需要注意，下载一定是会进行的。
     *
     * @param domain      域名
     * @param downloadUrl 下载链接
     */
    void downloadResource(String domain, String downloadUrl);

    /**
     * 判断离线包功能是否可用
     *
     * @param webView 实际使用离线包的 webView
     * @return 是否可用
     */
    boolean isEnable(IWebView webView);

    /**
     * 尝试获取离线包内的静态资源，若没有找到，则返回 null。支持 js、css、图片
     *
     * @param webView 准备加载资源的 webView
     * @param url     资源地址
     * @return 离线包内的资源内容
     */
    IWebResourceResponse onLoad(IWebView webView, String url);

    /**
     * 清除指定域名下的离线包。
     *
     * @param domain 域名。例子：demo.example
     * @return 是否成功
     */
    boolean clean(String domain);

    /**
     * 清除所有已下载的离线包
     *
     * @return 是否成功
     */
    boolean cleanAll();
}
