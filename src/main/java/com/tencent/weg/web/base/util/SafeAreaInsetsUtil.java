/*
 * Computes a page's safe-area insets in pixels, returned as left, top, right, bottom, with one
 * helper per edge that finds the activity from the presenter's page context and returns 0 when
 * there is none. Top and bottom come from the title bar and tab bar: a visible bar counts only
 * when it overlays the web view, and a hidden one falls back to status or navigation bar heights.
 * Left and right are nonzero only in landscape, where notch and navigation bar side decide the
 * value.
 */
package com.tencent.weg.web.base.util;

import android.app.Activity;

import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.ui.IUI;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.base.util.immersionbar.ImmersionBar;
import com.tencent.weg.web.base.util.immersionbar.NavigationBarPosition;

public class SafeAreaInsetsUtil {
    public static int[] getSafeAreaInsets(IWebUIPresenter presenter, PageStartupParams pageStartupParams) {
        // Index order is fixed: 0 left, 1 top, 2 right, 3 bottom.
        int[] result = new int[4];

        result[0] = getLeft(presenter);
        result[1] = getTop(presenter, pageStartupParams);
        result[2] = getRight(presenter);
        result[3] = getBottom(presenter, pageStartupParams);

        return result;
    }

    private static int getTop(IWebUIPresenter presenter, PageStartupParams pageStartupParams) {
        Activity activity = UIUtil.getActivityFromContext(presenter.getPageContext());
        if (activity == null) {
            return 0;
        }

        IUI titleBar = presenter.getTitleBar();
        if (titleBar == null) {
            return 0;
        }

        boolean titleBarVisible = titleBar.isVisible();
        if (titleBarVisible) {
            if (presenter.isTitleBarOverWebView()) {
            	// An overlaying title bar covers the page top by its measured height; when it does
            	// not overlay, the web view starts below it and needs no inset.
            	return titleBar.getView().getMeasuredHeight();
            } else {
                return 0;
            }
        } else {
            // A hidden title bar leaves the status bar as the only top obstruction.
            if (ImmersionBar.isStatusBarVisible(activity) && !ImmersionBar.isStatusBarFitsSystemWindows()) {
                return ImmersionBar.getStatusBarHeight(activity);
            }
            // Here a visible status bar fits system windows, or none is visible: portrait still
            // reserves the status bar height, landscape reserves nothing.
            return ImmersionBar.isLandscape(activity) ? 0 : ImmersionBar.getStatusBarHeight(activity);
        }
    }

    private static int getRight(IWebUIPresenter presenter) {
        Activity activity = UIUtil.getActivityFromContext(presenter.getPageContext());
        if (activity == null) {
            return 0;
        }

        // Portrait always gives 0 on the right.
        if (ImmersionBar.isLandscape(activity)) {
            // In landscape-left, only a navigation bar that does not fit system windows adds to
            // the right edge; the notch is counted by getLeft instead.
            if (ImmersionBar.isLandscapeLeft(activity)) {
                if (ImmersionBar.hasNavigationBar(activity) && !ImmersionBar.isNavigationBarFitsSystemWindows()) {
                    return ImmersionBar.getNavigationBarHeight(activity);
                }
                return 0;
            }
            if (ImmersionBar.hasNavigationBar(activity)) {
                if (ImmersionBar.getNavigationBarPosition(activity) == NavigationBarPosition.LEFT) {
                    if (ImmersionBar.isNavigationBarFitsSystemWindows()) {
                        return 0;
                    }
                    int navigationBarHeight = ImmersionBar.getNavigationBarHeight(activity);
                    // A left-side navigation bar that does not fit system windows adds its height
                    // on top of the notch height.
                    return navigationBarHeight + ImmersionBar.getNotchHeight(activity);
                }
                return ImmersionBar.getNotchHeight(activity);
            }
            return ImmersionBar.getNotchHeight(activity);

        }
        return 0;
    }

    private static int getBottom(IWebUIPresenter presenter, PageStartupParams pageStartupParams) {
        Activity activity = UIUtil.getActivityFromContext(presenter.getPageContext());
        if (activity == null) {
            return 0;
        }

        IUI tabBar = presenter.getTabBar();
        if (tabBar == null) {
            return 0;
        }

        boolean tabBarVisible = tabBar.isVisible();

        if (tabBarVisible) {
            if (presenter.isTabBarOverWebView()) {
            	return tabBar.getView().getMeasuredHeight();
            } else {
                return 0;
            }
        } else {
            // With the tab bar hidden, only a bottom navigation bar that does not fit system
            // windows yields an inset; a side or absent bar gives 0.
            if (ImmersionBar.hasNavigationBar(activity) &&
                    (ImmersionBar.getNavigationBarPosition(activity) == NavigationBarPosition.BOTTOM) &&
                    !ImmersionBar.isNavigationBarFitsSystemWindows()) {
                return ImmersionBar.getNavigationBarHeight(activity);
            }
            return 0;
        }
    }

    private static int getLeft(IWebUIPresenter presenter) {
        Activity activity = UIUtil.getActivityFromContext(presenter.getPageContext());
        if (activity == null) {
            return 0;
        }
        if (!ImmersionBar.isLandscape(activity)) {
            return 0;
        }
        // In landscape-left the notch sits on this edge, so its height is the left inset.
        if (ImmersionBar.isLandscapeLeft(activity)) {
            // 横向刘海
            return ImmersionBar.getNotchHeight(activity);
        }
        if (ImmersionBar.hasNavigationBar(activity)) {
            NavigationBarPosition pos = ImmersionBar.getNavigationBarPosition(activity);
            // In the other landscape direction, a left navigation bar gives 0 here; any other bar
            // position gives the notch height, and no bar gives 0.
            if (pos == NavigationBarPosition.LEFT) {
                return 0;
            }
            return ImmersionBar.getNotchHeight(activity);
        }
        return 0;
    }
}
