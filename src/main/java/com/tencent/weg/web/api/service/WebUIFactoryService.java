/*
 * Factory contract that builds the page UI parts. createContent is NonNull and must return a
 * container. The title bar, tab bar, loading view, error view and custom view list are Nullable,
 * so callers must allow null for each of them.
 */
package com.tencent.weg.web.api.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.ui.IContent;
import com.tencent.weg.web.api.ui.ICustomView;
import com.tencent.weg.web.api.ui.IErrorView;
import com.tencent.weg.web.api.ui.ILoadingView;
import com.tencent.weg.web.api.ui.ITabBar;
import com.tencent.weg.web.api.ui.ITitleBar;

import java.util.List;

/***
 * WEB页UI相关接口
 */
public interface WebUIFactoryService extends IWebService {

    @NonNull
    IContent createContent();

    @Nullable
    ITitleBar createTitleBar();

    @Nullable
    ITabBar createTabBar();

    @Nullable
    ILoadingView createLoadingView();

    @Nullable
    IErrorView createErrorView();

    @Nullable
    List<ICustomView> createCustomView();

}
