/*
 * Builds and runs a web page's title bar. attach inflates the bar into the given container, caches
 * its views and applies any page startup settings: background, alpha, default title and whether
 * the bar overlays the web view. It then sizes the status-bar spacer, pads the title around
 * notches and navigation bars, and registers for page lifecycle events. Option menus become child
 * views of a linear list and are tracked in a map so they can be removed by object or by id.
 * Orientation changes and show/hide re-fit the layout 200 ms later on the main thread. Methods
 * that touch views expect attach to have run and detach not yet.
 */
package com.tencent.weg.web.ui.hok.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.event.WebPageLifecycleEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebPageLifecycleEvent;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.ui.OptionMenu;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.base.util.immersionbar.ImmersionBar;
import com.tencent.weg.web.game.bridge.R;
import com.tencent.weg.web.ui.hok.api.IGameTitleBar;
import com.tencent.weg.web.ui.hok.util.GameUIUtil;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.WebPageLifecycleDispatcher;

/**
 * Implements Runnable so the same instance can be posted for orientation re-layout and cancelled
 * with removeCallbacks(this).
 */
public class WebTitleBarImpl implements DefaultWebPageLifecycleEvent, IGameTitleBar, Runnable {
    private View root;
    private ViewGroup container;
    private TextView titleView;
    private View space;
    /**
     * Keys are the menus given to addOptionMenu, compared by OptionMenu's equals/hashCode. Adding
     * an equal menu twice adds a second view, but the map keeps only the newer one.
     */
    private final HashMap<OptionMenu, View> optionMenuMap = new HashMap<>();
    private LinearLayout optionMenuList;
    /**
     * Bound to the main looper, so delayed re-layouts run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Each side starts at 16dp. In landscape, the side nearer the status bar gains the notch
     * height unless the status bar fits system windows. The opposite side gains the navigation bar
     * height unless that bar fits system windows or sits at the bottom. Example: landscape-left
     * with notch 80px and navigation bar 100px, neither fitting: pl = 16dp+80, pr = 16dp+100.
     * Portrait keeps 16dp on both sides.
     */
    private void fixTitle() {
        Activity activity = UIUtil.getActivityFromView(root);
        // Without a host activity the padding is left as it was.
        if (activity == null) return;
        boolean landscape = ImmersionBar.isLandscape(root.getContext());
        int pl = UIUtil.dpToPx(16F), pr = pl;
        if (landscape) {
            if (ImmersionBar.isLandscapeLeft(activity)) {
                pl += ImmersionBar.isStatusBarFitsSystemWindows() ? 0 : ImmersionBar.getNotchHeight(activity);
                pr += ImmersionBar.isNavigationBarFitsSystemWindows() || ImmersionBar.isNavigationAtBottom(activity) ? 0 : ImmersionBar.getNavigationBarHeight(activity);
            } else {
                pr += ImmersionBar.isStatusBarFitsSystemWindows() ? 0 : ImmersionBar.getNotchHeight(activity);
                pl += ImmersionBar.isNavigationBarFitsSystemWindows() || ImmersionBar.isNavigationAtBottom(activity) ? 0 : ImmersionBar.getNavigationBarHeight(activity);
            }
        }
        titleView.setPadding(pl, 0, pr, 0);
    }

    @Override
    public void addOptionMenu(OptionMenu menu) {
        int padding = UIUtil.dpToPx(10F);
        // Menus of any other type are ignored: no view is created and nothing enters the map.
        if (menu.getType() == OptionMenu.OptionMenuType.TEXT) {
            TextView textView = new TextView(container.getContext());
            textView.setText(menu.getTextContent());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ContextCompat.getColor(container.getContext(), R.color.weg_web_text_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
            textView.setPadding(padding, 0, padding, 0);
            // Full bar height makes the whole column the click target.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setOnClickListener(menu.getClickListener());
            optionMenuList.addView(textView);
            optionMenuMap.put(menu, textView);

        } else if (menu.getType() == OptionMenu.OptionMenuType.ICON) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(menu.getIconResource());
            imageView.setPadding(padding, 0, padding, 0);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(menu.getClickListener());
            optionMenuList.addView(imageView);
            optionMenuMap.put(menu, imageView);
        } else if (menu.getType() == OptionMenu.OptionMenuType.BASE64_ICON) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageBitmap(GameUIUtil.base64ToBitmap(menu.getBase64Icon()));
            imageView.setPadding(padding, 0, padding, 0);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(menu.getClickListener());
            optionMenuList.addView(imageView);
            optionMenuMap.put(menu, imageView);
        }
    }

    @Override
    public void attach(ViewGroup container, BaseWEGWebView webView, AbsStartupParams startupParams) {
        this.container = container;
        LayoutInflater.from(container.getContext()).inflate(R.layout.weg_web_game_layout_title_bar, container, true);

        root = container.findViewById(R.id.title_bar_root);
        space = root.findViewById(R.id.space);
        titleView = (TextView) container.findViewById(R.id.tv_title);
        optionMenuList = (LinearLayout) container.findViewById(R.id.option_menu_list);

        // Other startup param types keep the layout's default background, alpha and title.
        if (startupParams instanceof PageStartupParams) {
            PageStartupParams pageStartupParams = (PageStartupParams) startupParams;
            // The background is replaced only for a non-empty color string, with the background
            // color resource passed as parseColor's fallback.
            if (!TextUtils.isEmpty(pageStartupParams.getTitleBarBackgroundColor())) {
                // getView() already returns the root assigned above.
                int defaultColor = ContextCompat.getColor(getView().getContext(), R.color.weg_web_background_color);
                root.setBackgroundColor(GameUIUtil.parseColor(pageStartupParams.getTitleBarBackgroundColor(), defaultColor));
            }
            // Alpha is set on the whole container, not only the bar root.
            container.setAlpha(pageStartupParams.getTitleBarAlpha());
            titleView.setText(pageStartupParams.getDefaultTitle());

            // With no presenter, the over-web-view flag is simply not applied.
            IWebUIPresenter presenter = webView.getUIPresenter();
            if (presenter != null)
                presenter.setTitleBarOverWebView(pageStartupParams.isTitleBarOverWebView());
        }

        // Needs space, which is assigned above.
        fitStatusBar();

        // Subscribes this object to WebPageLifecycleEvent callbacks through the web view, which
        // drive the lifecycle methods below.
        WebEventManager.registerEventWithLifecycle(webView, WebPageLifecycleEvent.class, this);
        //解决刘海屏问题
        fixTitle();
    }

    @Override
    public void detach() {
        // Cancels a pending orientation re-layout so run() cannot reach the views nulled below.
        mHandler.removeCallbacks(this);
        root = null;
        space = null;
        container = null;
        titleView = null;
        optionMenuList = null;
        // Menus added before detach can no longer be removed through this object.
        optionMenuMap.clear();
    }

    @Override
    public void fitStatusBar() {
        // Landscape uses the status bar height only when the bar is visible and not fitting system
        // windows, otherwise 0. Portrait without fitting uses the status bar height when visible,
        // else the notch height, so the bar still clears a cutout. When the system fits the status
        // bar, the height is 0.
        final Activity activity = UIUtil.getActivityFromView(space);
        if (activity != null && space != null) {
            final ViewGroup.LayoutParams params = space.getLayoutParams();
            if (ImmersionBar.isLandscape(activity)) {
                if (ImmersionBar.isStatusBarVisible(activity) && !ImmersionBar.isStatusBarFitsSystemWindows()) {
                    params.height = ImmersionBar.getStatusBarHeight(activity);
                } else {
                    params.height = 0;
                }
            } else if (!ImmersionBar.isStatusBarFitsSystemWindows()) {
                params.height = ImmersionBar.isStatusBarVisible(activity) ? ImmersionBar.getStatusBarHeight(activity) : ImmersionBar.getNotchHeight(activity);
            } else {
                params.height = 0;
            }
            // The layout params were changed in place, so a new layout pass is needed to apply the
            // height.
            space.requestLayout();
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void hide() {
        // Repeated hide calls are no-ops and do not touch the status bar again.
        if (root.getVisibility() == View.GONE) return;
        final Activity activity = UIUtil.getActivityFromView(root);
        if (activity != null) ImmersionBar.hideStatusBar(activity.getWindow());
        root.setVisibility(View.GONE);
        // Recomputes the spacer after the status bar change, since fitStatusBar reads the status
        // bar's visibility.
        mHandler.postDelayed(this::fitStatusBar, 200L);
    }

    @Override
    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int id, Activity activity, int requestCode, int resultCode, Intent data) {
        // Lifecycle callbacks are forwarded to the dispatcher with this instance; orientation
        // changes are handled locally instead.
        WebPageLifecycleDispatcher.onActivityResult(this, id, activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(int id, Activity activity) {
        WebPageLifecycleDispatcher.onDestroy(this, id, activity);
    }

    @Override
    public void onOpen(int id, Activity activity) {
        WebPageLifecycleDispatcher.onOpen(this, id, activity);
    }

    @Override
    public void onPause(int id, Activity activity) {
        WebPageLifecycleDispatcher.onPause(this, id, activity);
    }

    @Override
    public void onRequestPermission(int id, Activity activity, String[] strings) {
        // Permission callbacks are forwarded to the dispatcher's onRequestPermissionsResult.
        WebPageLifecycleDispatcher.onRequestPermissionsResult(this, id, activity, strings);
    }

    @Override
    public void onResume(int pageId, Activity activity) {
        WebPageLifecycleDispatcher.onResume(this, pageId, activity);
    }

    @Override
    public void onScreenOrientationChanged(int pageId, Activity activity, int orientation) {
        // Posts this, so run() re-fits both the spacer and the title padding after 200 ms.
        mHandler.postDelayed(this, 200L);
    }

    @Override
    public void removeOptionMenu(OptionMenu menu) {
        // Menus that were never added, or already removed, are ignored.
        View view = optionMenuMap.get(menu);
        if (view != null) {
            optionMenuList.removeView(view);
            optionMenuMap.remove(menu);
        }
    }

    @Override
    public void run() {
        // Spacer first, then title padding, both using the new orientation.
        fitStatusBar();
        fixTitle();
    }

    @Override
    public void setBackButtonVisible(boolean visible) {

    }

    @Override
    public void setTitle(String title) {
        // title must not be null. A blank page's "about:blank" URL is shown as an empty title.
        titleView.setText(title.equals("about:blank") ? "" : title);
    }

    @Override
    public void setTitleBarAlpha(float alpha) {
        // Affects every child of the container, not only this bar.
        container.setAlpha(alpha);
    }

    @Override
    public void setTitleBarBackground(int color) {
        root.setBackgroundColor(color);
    }

    @Override
    public void show() {
        // Repeated show calls are no-ops and do not touch the status bar again.
        if (root.getVisibility() == View.VISIBLE) return;
        final Activity activity = UIUtil.getActivityFromView(root);
        if (activity != null) ImmersionBar.showStatusBar(activity.getWindow());
        root.setVisibility(View.VISIBLE);
        mHandler.postDelayed(this::fitStatusBar, 200L);
    }

    @Override
    public void showBack(boolean visible) {

    }

    @Override
    public void removeOptionMenu(int id) {
        // iterate over a copy since matching menus are removed from the map
        for (OptionMenu optionMenu : new ArrayList<>(optionMenuMap.keySet())) {
            if (optionMenu.getId() == id) {
                removeOptionMenu(optionMenu);
            }
        }
    }
}
