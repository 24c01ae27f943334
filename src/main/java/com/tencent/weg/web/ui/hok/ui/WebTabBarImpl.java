/*
 * Bottom tab bar for a web page with close, back, forward and refresh/stop buttons, plus a spacer
 * that pads the area under the system navigation bar. attach inflates the bar into the parent and
 * applies styling from PageStartupParams. It wires each button to the web view's UI presenter and
 * subscribes to web-view events, so the buttons and refresh state follow the loads of this page's
 * web view. show and hide announce changes through WebTabBarVisibilityEvent, and only when the
 * visibility actually changes. attach must run before the other methods, which dereference the
 * views it stores.
 */
package com.tencent.weg.web.ui.hok.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.ui.ITabBar;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.util.immersionbar.ImmersionBar;
import com.tencent.weg.web.base.util.immersionbar.NavigationBarPosition;
import com.tencent.weg.web.game.bridge.R;
import com.tencent.weg.web.ui.hok.api.WebTabBarVisibilityEvent;
import com.tencent.weg.web.ui.hok.util.GameUIUtil;

public class WebTabBarImpl implements ITabBar, DefaultWebViewEvent {

    private View root;
    private View space;
    private View btnPrev;
    private View btnNext;
    private View btnRefresh;
    private IWebView mWebView;

    /**
     * Set from PageStartupParams in attach. fitSystemNavigationBar uses it to size the spacer to
     * the navigation bar alone, or, for an opaque bar with the cutout on the same side, to the
     * navigation bar plus the status bar.
     */
    private boolean mIsTransparentNavigationBar = false;

    /**
     * 获取tabBar的背景色
     */
    private int getTabBarBackgroundColor() {
        // Uses the root's color when it is a plain ColorDrawable; any other or missing background
        // falls back to the resource default, so the spacer can match the bar's visible color.
        if (root != null && root.getBackground() instanceof ColorDrawable) {
            return ((ColorDrawable) root.getBackground()).getColor();
        } else {
            return ContextCompat.getColor(root.getContext(), R.color.weg_web_background_color);
        }
    }

    @Override
    public void attach(ViewGroup parent, BaseWEGWebView webView, AbsStartupParams startupParams) {
        // 1.inflate
        LayoutInflater.from(parent.getContext()).inflate(R.layout.weg_web_game_layout_tabbar, parent, true);

        // 2.findViewById
        View bottomBarRoot = parent.findViewById(R.id.bottom_bar_root);
        root = bottomBarRoot;

        space = bottomBarRoot.findViewById(R.id.space);
        btnPrev = parent.findViewById(R.id.btn_prev);
        btnNext = parent.findViewById(R.id.btn_next);
        btnRefresh = parent.findViewById(R.id.btn_refresh);

        // 3.可能获取到PageStartupParams具有的参数
        mWebView = webView;
        if (startupParams instanceof PageStartupParams) {
            PageStartupParams pageStartupParams = (PageStartupParams) startupParams;

            mIsTransparentNavigationBar = pageStartupParams.isTransparentNavigationBar();

            // An empty color string keeps the layout background; otherwise the resource color is
            // passed to GameUIUtil.parseColor as its default.
            if (!TextUtils.isEmpty(pageStartupParams.getTabBarBackgroundColor())) {
                int defaultColor = ContextCompat.getColor(getView().getContext(), R.color.weg_web_background_color);
                bottomBarRoot.setBackgroundColor(GameUIUtil.parseColor(pageStartupParams.getTabBarBackgroundColor(), defaultColor));
            }

            // The alpha is applied whenever the params are PageStartupParams, whether or not a
            // color was given.
            bottomBarRoot.setAlpha(pageStartupParams.getTabBarAlpha());

            // 设置tabBar是否和webView层叠
            IWebUIPresenter uiPresenter = webView.getUIPresenter();
            if (uiPresenter != null) {
                uiPresenter.setTabBarOverWebView(pageStartupParams.isTabBarOverWebView());
            }
        }

        // 4.设置tabBar的默认值
        setIsRefreshing(true);
        btnPrev.setEnabled(false);
        btnNext.setEnabled(false);

        // 5.finish按钮点击事件
        parent.findViewById(R.id.btn_back).setOnClickListener((view) -> {
            IWebUIPresenter uiPresenter = webView.getUIPresenter();
            if (uiPresenter != null) {
                uiPresenter.close();
            }
        });

        // 6.前进后退刷新点击事件
        btnPrev.setOnClickListener((view) -> {
            IWebUIPresenter uiPresenter = webView.getUIPresenter();
            if (uiPresenter != null) {
                uiPresenter.goBack();
            }
        });
        btnNext.setOnClickListener((view) -> {
            IWebUIPresenter uiPresenter = webView.getUIPresenter();
            if (uiPresenter != null) {
                uiPresenter.goForward();
            }
        });
        btnRefresh.setOnClickListener((view) -> {
            IWebUIPresenter uiPresenter = webView.getUIPresenter();
            if (uiPresenter != null) {
                // Selected means a load is in progress. The click stops it and clears the state at
                // once; otherwise it reloads and leaves the state to the load events.
                if (btnRefresh.isSelected()) {
                    uiPresenter.stopLoad();
                    this.setIsRefreshing(false);
                } else {
                    uiPresenter.reload();
                }
            }
        });

        // Only WebViewEvent is subscribed, bound to the web view's lifecycle; visibility is
        // announced separately in show and hide.
        WebEventManager.registerEventWithLifecycle(webView, WebViewEvent.class, this);
    }

    @Override
    public void detach() {
        btnPrev = null;
        btnNext = null;
        btnRefresh = null;
        root = null;
        space = null;
        mWebView = null;
    }

    /**
     * 设置系统导航栏
     */
    @Override
    public void fitSystemNavigationBar() {
        Activity activity = UIUtil.getActivityFromView(space);
        ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
        if (activity != null) {
            // The spacer needs height only when a navigation bar exists, sits at the bottom and
            // the window does not already fit system windows. Every other case, including a view
            // with no activity, sets height 0.
            if (ImmersionBar.hasNavigationBar(activity) && ImmersionBar.getNavigationBarPosition(activity) == NavigationBarPosition.BOTTOM && !ImmersionBar.isNavigationBarFitsSystemWindows()) {
                if (mIsTransparentNavigationBar) {
                    //透明，这里下面的空间高度控制导航栏的高度
                    int navigationBarHeight = ImmersionBar.getNavigationBarHeight(activity);
                    layoutParams.height = navigationBarHeight;
                } else {
                    if (ImmersionBar.isNavBarAndCutoutOnSameSide(activity)) {
                        //不是透明的导航栏，导航栏和刘海在同一侧，高度是导航栏加状态栏
                        int navigationBarHeight = ImmersionBar.getNavigationBarHeight(activity);
                        int statusBarHeight = ImmersionBar.getStatusBarHeight(activity);
                        // For example, a 126 px navigation bar and a 63 px status bar give a 189
                        // px spacer.
                        layoutParams.height = navigationBarHeight + statusBarHeight;
                    } else {
                        //不是透明的导航栏，导航栏有背景色，高度是导航栏
                        int navigationBarHeight = ImmersionBar.getNavigationBarHeight(activity);
                        layoutParams.height = navigationBarHeight;
                    }
                }
                // The spacer takes the bar's color, so the bar appears to extend under the
                // navigation bar.
                space.setBackgroundColor(getTabBarBackgroundColor());
            } else {
                //不显示导航栏（一般是用手势的）这里高度为0
                layoutParams.height = 0;
            }
        } else {
            layoutParams.height = 0;
        }
        // Setting the params back applies the new height, and requestLayout schedules the
        // re-layout.
        space.setLayoutParams(layoutParams);
        space.requestLayout();
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        // The early return means listeners get onShow only on a real change. hide compares against
        // GONE, so an INVISIBLE bar is still hidden and announced.
        if (root.getVisibility() == View.VISIBLE) {
            return;
        }
        root.setVisibility(View.VISIBLE);
        WebEventManager.get(WebTabBarVisibilityEvent.class).onShow(mWebView);
    }

    @Override
    public void hide() {
        if (root.getVisibility() == View.GONE) {
            return;
        }
        root.setVisibility(View.GONE);
        WebEventManager.get(WebTabBarVisibilityEvent.class).onHide(mWebView);
    }

    /**
     * 设置是否可以返回上一页
     *
     * @param canGoBack 可以返回则为true，否则false
     */
    @Override
    public void setCanGoBack(boolean canGoBack) {
        btnPrev.setEnabled(canGoBack);
    }

    /**
     * 设置是否可以进入下一页
     *
     * @param canGoForward 可以前进则为true，否则false
     */
    @Override
    public void setCanGoForward(boolean canGoForward) {
        btnNext.setEnabled(canGoForward);
    }

    @Override
    public void setIsRefreshing(boolean isRefreshing) {
        //当 refresh 被设置为 selected 时会出现刷新 icon;
        btnRefresh.setSelected(isRefreshing);
    }

    /*
     * -------------------------- 接口实现(start) --------------------------
     */

    @Override
    public void setTabBarBackground(int color) {
        root.setBackgroundColor(color);
        // The spacer is recolored only when fitSystemNavigationBar gave it height;
        // setSystemNavigationBarBackground below colors it regardless of height.
        if (space != null && space.getLayoutParams() != null && space.getLayoutParams().height > 0) {
            space.setBackgroundColor(color);
        }
    }

    @Override
    public void setSystemNavigationBarBackground(int color) {
        if (space != null) {
            space.setBackgroundColor(color);
        }
    }

    @Override
    public void setTabBarAlpha(float alpha) {
        root.setAlpha(alpha);
    }

    /*
     * -------------------------- 接口实现(end) --------------------------
     */

    /**
     * Every web view's load events reach every tab bar: only those of this page's web view, matched
     * by start-param id, move its buttons.
     */
    private boolean isOwnWebView(IWebView webView) {
        return mWebView != null && webView.getStartParams().getId() == mWebView.getStartParams().getId();
    }

    @Override
    public void onLoadStart(IWebView webView, String url) {
        if (!isOwnWebView(webView)) {
            return;
        }
        // Back and forward are re-read from the web view at both load start and load finish, so
        // the buttons follow its history at each stage.
        btnPrev.setEnabled(webView.canGoBack());
        btnNext.setEnabled(webView.canGoForward());
        setIsRefreshing(true);
    }

    @Override
    public void onLoadFinish(IWebView webView, String url) {
        if (!isOwnWebView(webView)) {
            return;
        }
        btnPrev.setEnabled(webView.canGoBack());
        btnNext.setEnabled(webView.canGoForward());
        setIsRefreshing(false);
    }

    @Override
    public void onReceivedError(IWebView webView, int errorCode, String description) {
        if (!isOwnWebView(webView)) {
            return;
        }
        // An error only ends the refreshing state and leaves back and forward as they were.
        setIsRefreshing(false);
    }

    @Override
    public void onProgressChanged(IWebView webView, int newProgress) {
        if (!isOwnWebView(webView)) {
            return;
        }
        // Uses the same 85 threshold as the loading overlay's early hide, but without its
        // about:blank exception.
        if (newProgress > 85) {
            setIsRefreshing(false);
        }
    }
}
