/*
 * Gives access to the parts of one web page's UI: the content container plus an optional title
 * bar, tab bar, loading view, error view, and custom views looked up by id. It also holds the
 * overlay settings and the page navigation controls. Every part except the content, the safe-area
 * insets and the overlay flags is marked Nullable, so callers must check for null before use. The
 * navigation controls take no web view id.
 */
package com.tencent.weg.web.api.page;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.ui.IContent;
import com.tencent.weg.web.api.ui.ICustomView;
import com.tencent.weg.web.api.ui.IErrorView;
import com.tencent.weg.web.api.ui.ILoadingView;
import com.tencent.weg.web.api.ui.ITabBar;
import com.tencent.weg.web.api.ui.ITitleBar;

/**
 * Web页视图管理对象
 */
public interface IWebUIPresenter {

    /**
     * 容器视图
     */
    IContent getContent();

    /**
     * 底部导航
     */
    @Nullable
    ITabBar getTabBar();

    /**
     * 头部导航
     */
    @Nullable
    ITitleBar getTitleBar();

    /**
     * 等待
     */
    @Nullable
    ILoadingView getLoadingView();

    /**
     * 错误
     */
    @Nullable
    IErrorView getErrorView();

    /**
     * 获取页面Context
     */
    @Nullable
    Context getPageContext();

    /**
     * 全面屏左右安全距离
     */
    int[] getSafeAreaInsets();

    /**
     * 获取自定义View
     *
     * @param id view
     */
    @Nullable
    ICustomView getCustomView(String id);

    // 页面设置

    /**
     * 标题栏覆盖WebView
     * 在页面onResume之前生效
     */
    boolean isTitleBarOverWebView();

    /**
     * 标题栏覆盖WebView
     * 在页面onResume之前生效
     */
    void setTitleBarOverWebView(boolean titleBarOverWebView);

    /**
     * 底部导航栏覆盖WebView
     * 在页面onResume之前生效
     */
    boolean isTabBarOverWebView();

    /**
     * 底部导航栏覆盖WebView
     * 在页面onResume之前生效
     */
    void setTabBarOverWebView(boolean tabBarOverWebView);

    //  页面控制接口

    void goBack();

    void goForward();

    void reload();

    void stopLoad();

    void close();

}
