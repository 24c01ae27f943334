package com.tencent.weg.web.api.service;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.webview.BaseWEGWebView;

import java.util.ArrayList;
import java.util.Set;

/**
 * WebView缓存池管理服务
 * 1.WebView 复用及使用控制
 * 2.WEB 预加载与加速
 */
public interface WebViewPoolService extends IWebService {

    /**
     * 预加载，目前提供URL本地加载的能力
     *
     * @param url  加载URL
     */
    void prepare(int startupId, String url);

    /**
     * 进行预加载容器的构建 用于首屏极限优化
     *
     * @param startupParams 构建参数
     */
    void preCreate(AbsStartupParams startupParams);

    /**
     * 再提供可用的webView对象
     *
     * @param context       上下文
     * @param startupParams 构建参数
     * @param usePreCreated 是否优先使用已有预加载容器 true优先使用 / false 优先使用新建
     */
    public BaseWEGWebView offerWebView(Context context, AbsStartupParams startupParams, boolean usePreCreated);

    /**
     * 再提供可用的webView对象,规则优先使用新建，除非存在预加载容器
     *
     * @param context       上下文
     * @param startupParams 构建参数
     */
    BaseWEGWebView offerWebView(Context context, AbsStartupParams startupParams);

    /**
     * Pooled web views come back as a list. Attached ones come back as a set, so each attached
     * view appears there at most once.
     */
    ArrayList<BaseWEGWebView> getAllPoolWebView();

    /**
     * getWebView searches the pool as well as the attached views. reset clears both the
     * pre-created containers and the cached containers.
     */
    Set<BaseWEGWebView> getAllAttachedWebView();

    /**
     * 用于将使用过后的webView对象进行回收
     *
     * @param webView webview 容器
     */
    public void release(BaseWEGWebView webView);

    /**
     * 根据WebViewId 查询WEB容器 包括缓存池中
     *
     * @param webViewId webViewId
     */
    @Nullable
    public BaseWEGWebView getWebView(int webViewId);

    /**
     * 清除重置缓存容器 包括 预构建容器及缓存 webview 容器
     */
    public void reset();

}
