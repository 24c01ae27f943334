/*
 * Hosts one web page or floating web view. The launch parameters come from the arguments bundle
 * and the web view is taken from the pool service. The UI factory service builds the content,
 * title bar, tab bar, loading, error and custom views, which are attached around it. Control runs
 * through onCreateView (read params, choose a layout, or close), then onViewCreated (window
 * acceleration, initView, startLoad, floating attach report). Afterwards the fragment acts as the
 * page presenter: it forwards navigation and lifecycle calls to the web view and moves
 * web_container relative to the bars. onDestroy reports exit data and detaches every component it
 * built.
 */
package com.tencent.weg.web.base.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.interceptor.WebBackPressInterceptor;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.service.WebUIFactoryService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.FloatStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.startup.StartupParamDocUtil;
import com.tencent.weg.web.api.ui.IContent;
import com.tencent.weg.web.api.ui.ICustomView;
import com.tencent.weg.web.api.ui.IErrorView;
import com.tencent.weg.web.api.ui.ILoadingView;
import com.tencent.weg.web.api.ui.ITabBar;
import com.tencent.weg.web.api.ui.ITitleBar;
import com.tencent.weg.web.api.util.FloatViewManager;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.WebViewFragmentContainer;
import com.tencent.weg.web.base.monitor.PerformanceMonitor;
import com.tencent.weg.web.base.service.WebAttachTracker;
import com.tencent.weg.web.base.util.SafeAreaInsetsUtil;
import com.tencent.weg.web.base.util.immersionbar.BarProperties;
import com.tencent.weg.web.game.bridge.R;

import java.util.HashMap;
import java.util.List;

/**
 * The Runnable side is the delayed bar refit posted from onBarPropertiesChanged.
 */
public class WebFragment extends Fragment implements IWebUIPresenter, Runnable {
    private static final String TAG = "WebFragment";

    // 页面启动参数
    private AbsStartupParams mStartupParams;
    // 页面内容区
    private IContent mContent;
    // web view
    @Nullable
    private BaseWEGWebView mWebView;
    // 标题栏
    @Nullable
    private ITitleBar mTitleBar;
    // 标签栏
    @Nullable
    private ITabBar mTabBar;
    // 错误页
    @Nullable
    private IErrorView mErrorView;
    // loading view
    @Nullable
    private ILoadingView mLoadingView;
    // 自定义视图
    @Nullable
    private List<ICustomView> mCustomViews;
    // 标题栏是否覆盖页面
    private boolean mIsTitleBarOverWebView = false;
    // 标签栏是否覆盖页面
    private boolean mIsTabBarOverWebView = false;

    /**
     * Runs the bar refit on the main thread. Pending posts are removed in onDestroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken when the fragment object is constructed, so use_time in the exit event covers
     * construction through onDestroy. For example, created at 1,000 ms and destroyed at 6,500 ms
     * gives 5,500.
     */
    private final long mCreateTime = System.currentTimeMillis();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Returning null means no view exists, so onViewCreated and loading never run for this
        // instance.
        if (bundle == null) {
            WebLog.e(TAG, "web fragment start params is null");
            close();
            return null;
        }

        mStartupParams = bundle.getParcelable("startup_params");
        if (mStartupParams == null) {
            close();
            return null;
        }

        View webContainer;
        // Both layouts are looked up later by the same ids: web_container, layout_title,
        // layout_tabbar and web_custom_container.
        if (mStartupParams.isSupportNestedScroll()) {
            webContainer = inflater.inflate(R.layout.weg_web_fragment_nested_web_container, container, false);
        } else {
            webContainer = inflater.inflate(R.layout.weg_web_fragment_web_container, container, false);
        }
        return webContainer;
    }

    private void initView(View root) {
        // 从 bundle 中取出页面打开的时间戳和内存
        Bundle bundle = getArguments();
        // With no arguments, both times are now and memory is -1. With arguments but missing keys,
        // the start time becomes -1, the finish time stays now, and memory falls back to the
        // current reading.
        long now = System.currentTimeMillis();
        long timeLaunchActivityStart = now;
        long timeLaunchActivityFinish = now;
        long memoryLaunchActivityStart = -1;
        if (bundle != null) {
            timeLaunchActivityStart = bundle.getLong("time_launch_activity_start", -1);
            timeLaunchActivityFinish = bundle.getLong("time_launch_activity_finish", now);
            memoryLaunchActivityStart = bundle.getLong("memory_launch_activity_start", PerformanceMonitor.getUsedMemory());
        }

        // 内容区
        mContent = WebServiceManager.get(WebUIFactoryService.class).createContent();
        // 从web pool中取出一个web view
        mWebView = WebServiceManager.get(WebViewPoolService.class).offerWebView(root.getContext(), mStartupParams);
        // The pool may return null. The bars, loading, error and custom views are then still
        // attached with a null web view, but content attach, timing records and the open_page
        // event are skipped.
        if (mWebView != null) {
            mWebView.attach(this, mStartupParams);
            mContent.attach((ViewGroup) root.findViewById(R.id.web_container), mWebView, mStartupParams);

            PerformanceMonitor.recordTime(mWebView, "time_launch_activity_start", timeLaunchActivityStart);
            PerformanceMonitor.recordTime(mWebView, "time_launch_activity_finish", timeLaunchActivityFinish);
            PerformanceMonitor.recordMemory(mWebView, "memory_launch_activity_start", memoryLaunchActivityStart);

            HashMap<String, Object> map = MonitorUtil.buildCommonParams(mWebView);
            map.put("url", mStartupParams.getUrl());
            map.put("use_offline_res", mStartupParams.useOfflineResource());
            WebServiceManager.get(WebMonitorService.class).event(mWebView, "open_page", map);
        }

        // 页面
        if (mStartupParams instanceof PageStartupParams) {
            PageStartupParams params = (PageStartupParams) mStartupParams;
            // title bar、tab bar
            mTitleBar = WebServiceManager.get(WebUIFactoryService.class).createTitleBar();
            if (mTitleBar != null) {
                mTitleBar.attach((ViewGroup) root.findViewById(R.id.layout_title), mWebView, mStartupParams);
                // Bar style 1 hides both bars, 2 hides only the title bar, and 3 hides only the
                // tab bar. Any other value keeps both bars shown.
                if (params.getBarStyle() == 1 || params.getBarStyle() == 2) {
                    mTitleBar.hide();
                }
            }

            mTabBar = WebServiceManager.get(WebUIFactoryService.class).createTabBar();
            if (mTabBar != null) {
                mTabBar.attach((ViewGroup) root.findViewById(R.id.layout_tabbar), mWebView, mStartupParams);
                if (params.getBarStyle() == 1 || params.getBarStyle() == 3) {
                    mTabBar.hide();
                }
            }

            // Only page launches set these flags; floating launches keep both false.
            mIsTitleBarOverWebView = params.isTitleBarOverWebView();
            mIsTabBarOverWebView = params.isTabBarOverWebView();
        }

        // loading view
        mLoadingView = WebServiceManager.get(WebUIFactoryService.class).createLoadingView();
        if (mLoadingView != null) {
            mLoadingView.attach((ViewGroup) root.findViewById(R.id.web_container), mWebView, mStartupParams);
            // Loading is shown by default and hidden only when the params turn it off.
            if (!mStartupParams.isShowLoading()) {
                mLoadingView.hide();
            }
        }

        // error view
        mErrorView = WebServiceManager.get(WebUIFactoryService.class).createErrorView();
        if (mErrorView != null) {
            mErrorView.attach((ViewGroup) root.findViewById(R.id.web_container), mWebView, mStartupParams);
            // The error view always starts hidden and is reached later through getErrorView.
            mErrorView.hide();
        }

        // custom view
        mCustomViews = WebServiceManager.get(WebUIFactoryService.class).createCustomView();
        if (mCustomViews != null && !mCustomViews.isEmpty()) {
            for (ICustomView customView : mCustomViews) {
                // All custom views share the web_custom_container parent.
                customView.attach((ViewGroup) root.findViewById(R.id.web_custom_container), mWebView, mStartupParams);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Window setup runs before initView, so the format and acceleration flag are in place
        // before the web view is attached.
        tryToEnableAccelerate();
        initView(view);
        startLoad();

        // Floating launches also report their position and size, and mark attaching under this id
        // as finished. This happens only when a web view was obtained.
        if (mStartupParams instanceof FloatStartupParams) {
            if (mWebView != null) {
                HashMap<String, Object> map = MonitorUtil.buildCommonParams(mWebView);
                map.put("x", ((FloatStartupParams) mStartupParams).getX());
                map.put("y", ((FloatStartupParams) mStartupParams).getY());
                map.put("width", ((FloatStartupParams) mStartupParams).getWidth());
                map.put("height", ((FloatStartupParams) mStartupParams).getHeight());
                WebServiceManager.get(WebMonitorService.class).event(mWebView, "add_web", map);
                WebAttachTracker.finishAttach(mStartupParams.getId());
            }
        }
    }

    private void startLoad() {
        if (mWebView != null) {
            String url = mStartupParams.getUrl();
            // Recorded just before loading starts, pairing with memory_launch_activity_start from
            // initView.
            PerformanceMonitor.recordMemory(mWebView, "memory_launch_activity_finish", PerformanceMonitor.getUsedMemory());
            mWebView.loadUrl(url);
        }
    }

    private void tryToEnableAccelerate() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // 启动硬件渲染
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // A failure to set the flag is only logged, so the page still loads.
        try {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Throwable t) {
            WebLog.e(TAG, "enable accelerate error", t);
        }
    }

    @Override
    public void close() {
        try {
            Activity activity = getActivity();
            // A full-page host is finished outright. Otherwise the fragment sits in a
            // WebViewFragmentContainer whose view id equals the startup params id, and both the
            // fragment and that floating container are removed. commitAllowingStateLoss lets the
            // removal proceed even after the activity state is saved. Any exception here is only
            // logged.
            if (activity instanceof WebPageActivity) {
                activity.finish();
            } else {
                WebViewFragmentContainer container = activity.findViewById(mStartupParams.getId());
                if (container != null) {
                    activity.getFragmentManager().beginTransaction()
                            .remove(this).commitAllowingStateLoss();
                    FloatViewManager.removeView(activity, container);
                }
            }
        } catch (Exception e) {
            WebLog.e(TAG, "close web failed", e);
        }
    }

    @Override
    public IContent getContent() {
        return mContent;
    }

    @Nullable
    @Override
    public ICustomView getCustomView(String tag) {
        if (mCustomViews == null) {
            return null;
        }

        for (ICustomView customView : mCustomViews) {
            // Returns the first custom view whose tag matches. Returns null when no list was
            // created or nothing matches.
            if (tag.equals(customView.getTag())) {
                return customView;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public IErrorView getErrorView() {
        return mErrorView;
    }

    @Nullable
    @Override
    public ILoadingView getLoadingView() {
        return mLoadingView;
    }

    @Override
    public Context getPageContext() {
        // Follows getActivity, so it is null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public int[] getSafeAreaInsets() {
        if (mStartupParams instanceof PageStartupParams) {
            // Page insets are computed from this fragment together with the page params.
            return SafeAreaInsetsUtil.getSafeAreaInsets(this, (PageStartupParams) mStartupParams);
        }

        // 非页面没有安全区限制
        return new int[]{0, 0, 0, 0};
    }

    @Nullable
    @Override
    public ITabBar getTabBar() {
        return mTabBar;
    }

    @Nullable
    @Override
    public ITitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 将返回键事件交给返回键拦截器处理
     */
    public boolean onBackspacePressed() {
        if (mWebView == null) {
            return false;
        }

        // With no web view the key is reported as unhandled. Otherwise the registered back-press
        // interceptors decide, with their results combined by the boolean resolver.
        return WebInterceptorManager.getWithInterceptor(WebBackPressInterceptor.class, DefaultInterceptorResolver.boolResolver)
                .onBackspacePressed(mWebView);
    }

    @Override
    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    @Override
    public void goForward() {
        if (mWebView != null) {
            mWebView.goForward();
        }
    }

    @Override
    public boolean isTabBarOverWebView() {
        return mIsTabBarOverWebView;
    }

    @Override
    public boolean isTitleBarOverWebView() {
        return mIsTitleBarOverWebView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Web view pause and resume follow the fragment lifecycle.
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    public void run() {
        // The delayed task can fire after the view is gone, so it does nothing when there is no
        // view.
        if (getView() == null) {
            return;
        }

        if (mTitleBar != null) {
            mTitleBar.fitStatusBar();
        }

        if (mTabBar != null) {
            mTabBar.fitSystemNavigationBar();
        }
    }

    public void onBarPropertiesChanged(BarProperties properties) {
        // Only added, visible, attached fragments schedule a refit. Each call posts another run
        // 200 ms later, and overlapping posts are not merged.
        if (!isAdded() || !isVisible() || isDetached()) {
            return;
        }

        mHandler.postDelayed(this, 200);
    }

    @Override
    public void setTabBarOverWebView(boolean tabBarOverWebView) {
        View root = getView();
        if (root == null) {
            return;
        }

        View webContainerView = root.findViewById(R.id.web_container);
        if (webContainerView == null) {
            return;
        }

        // The cast requires web_container's parent to be a RelativeLayout. Dropping ABOVE lets the
        // container extend under the tab bar; adding it ends the container at the tab bar's top.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webContainerView.getLayoutParams();
        if (tabBarOverWebView) {
            params.removeRule(RelativeLayout.ABOVE);
        } else {
            params.addRule(RelativeLayout.ABOVE, R.id.layout_tabbar);
        }
        webContainerView.setLayoutParams(params);
        mIsTabBarOverWebView = tabBarOverWebView;
    }

    @Override
    public void setTitleBarOverWebView(boolean overWebView) {
        View root = getView();
        if (root == null) {
            return;
        }

        View webContainerView = root.findViewById(R.id.web_container);
        if (webContainerView == null) {
            return;
        }


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webContainerView.getLayoutParams();
        // 需要把自己之前设置的移除
        params.removeRule(RelativeLayout.BELOW);
        if (overWebView) {
            params.removeRule(RelativeLayout.BELOW);
        } else {
            // Keeping BELOW layout_title starts the content under the title bar. Without it, the
            // content starts at the top and the title bar overlays it.
            params.addRule(RelativeLayout.BELOW, R.id.layout_title);
        }
        webContainerView.setLayoutParams(params);
        // The flag changes only after the layout was updated. When there is no view or container,
        // the stored value stays as it was.
        mIsTitleBarOverWebView = overWebView;
    }

    @Override
    public void stopLoad() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    @Override
    public void onDestroy() {
        // exit_page is sent only when a web view was obtained, matching the open_page event.
        if (mWebView != null) {
            HashMap<String, Object> map = MonitorUtil.buildCommonParams(mWebView);
            map.put("url", mStartupParams.getUrl());
            map.put("launch_params", StartupParamDocUtil.startupParamsToJson(mStartupParams.getStartupParamsInfo()).toString());
            map.put("is_page", mStartupParams instanceof PageStartupParams);
            map.put("use_time", System.currentTimeMillis() - mCreateTime);
            WebServiceManager.get(WebMonitorService.class).event(mWebView, "exit_page", map);
        }

        if (mContent != null) {
            // Every component created in initView is detached here.
            mContent.detach();
        }
        if (mTitleBar != null) {
            mTitleBar.detach();
        }
        if (mTabBar != null) {
            mTabBar.detach();
        }
        if (mErrorView != null) {
            mErrorView.detach();
        }
        if (mLoadingView != null) {
            mLoadingView.detach();
        }
        if (mCustomViews != null) {
            for (ICustomView customView : mCustomViews) {
                customView.detach();
            }
        }
        // Pending refit posts are dropped so run cannot fire after destruction.
        mHandler.removeCallbacks(this);
        super.onDestroy();
    }
}
