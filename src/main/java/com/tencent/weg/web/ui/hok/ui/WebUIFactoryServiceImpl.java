/*
 * Supplies the UI components for a web page. Each create method builds a new instance on every
 * call, so no component is shared between pages. The custom view list holds only the close button,
 * and the title bar is the implementation above.
 */
package com.tencent.weg.web.ui.hok.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.service.WebUIFactoryService;
import com.tencent.weg.web.api.ui.IContent;
import com.tencent.weg.web.api.ui.ICustomView;
import com.tencent.weg.web.api.ui.IErrorView;
import com.tencent.weg.web.api.ui.ILoadingView;
import com.tencent.weg.web.api.ui.ITabBar;
import com.tencent.weg.web.api.ui.ITitleBar;

import java.util.ArrayList;
import java.util.List;

public class WebUIFactoryServiceImpl implements WebUIFactoryService {
    @NonNull
    @Override
    public IContent createContent() {
        return new WebContentImpl();
    }

    @Nullable
    @Override
    public List<ICustomView> createCustomView() {
        // A fresh mutable list on each call, so callers may add their own custom views.
        List<ICustomView> list = new ArrayList<>();
        list.add(new WebCustomCloseButtonImpl());
        return list;
    }

    @Nullable
    @Override
    public IErrorView createErrorView() {
        return new WebErrorImpl();
    }

    @Nullable
    @Override
    public ILoadingView createLoadingView() {
        return new WebLoadingImpl();
    }

    @Nullable
    @Override
    public ITabBar createTabBar() {
        return new WebTabBarImpl();
    }

    @Nullable
    @Override
    public ITitleBar createTitleBar() {
        return new WebTitleBarImpl();
    }
}
