/*
 * Hosts one web page as an Activity. onCreate reads the PageStartupParams stored under the intent
 * extra "startup_params" and passes them through the pre-handle interceptor; it then applies the
 * enter animation, orientation, content layout and system bars, and finally inserts the
 * WebFragment built by WebActionService. The startup params' id links the parts: it becomes the
 * fragment container's view id, it is passed with each WebPageLifecycleEvent callback, and it
 * selects which page a global WebPageCloseInvokeEvent closes. finish always adds the exit
 * animation once params have been accepted.
 */
package com.tencent.weg.web.base.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebPageCloseInvokeEvent;
import com.tencent.weg.web.api.event.WebPageLifecycleEvent;
import com.tencent.weg.web.api.interceptor.WebStartupParamPreHandleWebInterceptor;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.WebViewFragmentContainer;
import com.tencent.weg.web.base.util.immersionbar.ImmersionBar;
import com.tencent.weg.web.game.bridge.R;

/**
 * web页面Activity容器
 */
public class WebPageActivity extends Activity implements WebPageCloseInvokeEvent {
    private static final String TAG = "WebPageActivity";

    /**
     * Assigned only by initFragment; stays null if the service returns no fragment. The bar
     * listener set in initBar reads it, and onBackPressed falls back to default handling while it
     * is null.
     */
    private WebFragment mWebFragment;

    /**
     * Null until onCreate accepts the intent extra; finish and onDestroy check for null because
     * onCreate may return early.
     */
    private PageStartupParams mStartupParams;

    /**
     * Wall-clock millis taken at the very start of onCreate, handed to the fragment as
     * "time_launch_activity_finish"; -1 before then.
     */
    private long mCreateTime = -1;

    /**
     * Configures the status and navigation bars through one ImmersionBar builder: all builder
     * options are set before init(), and the explicit visibility and bar-behaviour calls come
     * after it.
     */
    private void initBar() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        ImmersionBar immersionBar = ImmersionBar.with(this);
        // 设置沉浸式策略
        // region 沉浸式
        initStatusBar(immersionBar);
        initNavigationBar(immersionBar);

        // 沉浸式
        int barStyle = mStartupParams.getBarStyle();
        // Only barStyle 1 counts as full screen; any other value leaves each bar to its own show
        // flag.
        boolean isFullScreen = barStyle == 1;
        // 全屏模式或者底部导航栏和顶部状态栏都不显示时，全屏显示
        if (isFullScreen || (!mStartupParams.isShowStatusBar() && !mStartupParams.isShowNavigationBar())) {
            // Full screen is also forced when both bars are hidden, e.g. barStyle 0 with
            // showStatusBar=false and showNavigationBar=false.
            immersionBar.fullScreen(true);
        }
        // Bar property changes are forwarded to the fragment so the page can react to bar size or
        // visibility.
        immersionBar.setOnBarListener(properties -> mWebFragment.onBarPropertiesChanged(properties));
        // 需要放在所有添加完成后调用
        immersionBar.init();

        // 在 ImmersionBar.init 之后延迟显示和隐藏状态栏和导航栏
        UIUtil.runDelayOnUiThread(() -> {
            // In full screen both bars are hidden whatever the show flags say; otherwise each bar
            // follows its own flag.
            ImmersionBar.setStatusBarVisibility(
                    getWindow(),
                    !isFullScreen && mStartupParams.isShowStatusBar()
            );
            ImmersionBar.setNavBarVisibility(
                    WebPageActivity.this.getWindow(),
                    !isFullScreen && mStartupParams.isShowNavigationBar()
            );
        }, 50);

        // 沉浸式
        boolean navigationBarDarkFont =
                !isFullScreen &&
                        mStartupParams.isShowNavigationBar() &&
                        mStartupParams.isNavigationBarFitWindow() &&
                        !mStartupParams.isTransparentNavigationBar();
        boolean statusBarDarkFont =
                !isFullScreen &&
                        mStartupParams.isShowStatusBar() &&
                        mStartupParams.isStatusBarFitWindow();
        // Dark fonts need a visible bar that fits the window, and for the navigation bar also a
        // non-transparent one. Example: navigation bar shown, fitting and transparent gives
        // navigationBarDarkFont=false, while a shown, fitting status bar gives
        // statusBarDarkFont=true.
        ImmersionBar.setSystemBarsBehavior(
                WebPageActivity.this,
                statusBarDarkFont,
                navigationBarDarkFont
        );
        // endregion
    }

    private void initEvent() {
        // Registered globally, so every open page receives each close request; closePage filters
        // by id, and onDestroy unregisters.
        WebEventManager.registerGlobalEvent(WebPageCloseInvokeEvent.class, this);
    }

    /**
     * Builds the WebFragment through WebActionService, handing it the launch timing and memory
     * values in a Bundle (intent extras that are absent become -1). It then attaches the fragment
     * to a new container view whose id is the page id.
     */
    private void initFragment() {
        Bundle bundle = new Bundle();
        bundle.putLong("time_launch_activity_start", getIntent().getLongExtra("time_launch_activity_start", -1));
        bundle.putLong("time_launch_activity_finish", mCreateTime);
        bundle.putLong("memory_launch_activity_start", getIntent().getLongExtra("memory_launch_activity_start", -1));
        final WebFragment fragment =
                (WebFragment)
                        WebServiceManager
                                .get(WebActionService.class)
                                .createFragment(
                                        mStartupParams,
                                        bundle
                                );

        // A null result closes the page before any view is added, leaving mWebFragment null.
        if (fragment == null) {
            WebLog.e(TAG, "WebFragment is null");
            finish();
            return;
        }

        View fragmentContainer = new WebViewFragmentContainer(this);
        fragmentContainer.setId(mStartupParams.getId());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Any fragment the manager already holds under this id is removed, so the container ends
        // up with only the new fragment.
        Fragment restoredFragment = getFragmentManager().findFragmentById(fragmentContainer.getId());
        if (restoredFragment != null) {
            transaction.remove(restoredFragment);
        }
        // The commit runs asynchronously, after the container view has been added to
        // R.id.container below. commitAllowingStateLoss avoids an exception if state was already
        // saved.
        transaction.add(fragmentContainer.getId(), fragment).commitAllowingStateLoss();
        ((FrameLayout) findViewById(R.id.container)).addView(fragmentContainer);
        mWebFragment = fragment;
    }

    /**
     * A transparent navigation bar is applied only when the bar is shown.
     */
    private void initNavigationBar(ImmersionBar immersionBar) {
        if (mStartupParams.isShowNavigationBar()) {
            if (mStartupParams.isTransparentNavigationBar()) {
                // 透明导航栏
                immersionBar.transparentNavigationBar();
            }
        }
    }

    /**
     * Orientation codes map as 1 full sensor, 2 portrait, 4 sensor portrait, 3 landscape, 5 sensor
     * landscape. Any other code uses the intent extra "launch_activity_screen_orientation", or -1
     * (unspecified) when that extra is absent.
     */
    private void initOrientation() {
        if (mStartupParams.getScreenOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else if (mStartupParams.getScreenOrientation() == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mStartupParams.getScreenOrientation() == 4) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (mStartupParams.getScreenOrientation() == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mStartupParams.getScreenOrientation() == 5) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(getIntent().getIntExtra("launch_activity_screen_orientation", -1));
        }
    }

    /**
     * Dark font and transparency apply only when the status bar is shown.
     */
    private void initStatusBar(ImmersionBar immersionBar) {
        if (mStartupParams.isShowStatusBar()) {
            // 状态栏中的字是否使用暗色
            immersionBar.statusBarDarkFont(mStartupParams.isDarkStatusBarFont());
            if (mStartupParams.isTransparentStatusBar()) {
                // 透明状态栏
                immersionBar.transparentStatusBar();
            }
        }
    }

    /**
     * A non-zero custom enter animation resource wins. Otherwise the page enter code picks one: 0
     * left, 1 top, 2 right, 3 bottom, any other value no animation. The page underneath is held
     * still with the no-anim resource.
     */
    private void setupPageEnterAnimation() {
        int overrideEnterAnimation = mStartupParams.getCustomEnterAnimation();
        if (overrideEnterAnimation == 0) {
            int pageEnterAnimation = mStartupParams.getPageEnterAnimation();
            if (pageEnterAnimation == 0) {
                overrideEnterAnimation = R.anim.weg_web_left_in;
            } else if (pageEnterAnimation == 1) {
                overrideEnterAnimation = R.anim.weg_web_top_in;
            } else if (pageEnterAnimation == 2) {
                overrideEnterAnimation = R.anim.weg_web_right_in;
            } else if (pageEnterAnimation == 3) {
                overrideEnterAnimation = R.anim.weg_web_bottom_in;
            } else {
                overrideEnterAnimation = R.anim.weg_web_no_anim;
            }
        }

        overridePendingTransition(overrideEnterAnimation, R.anim.weg_web_no_anim);
    }

    /**
     * Exit counterpart of setupPageEnterAnimation: a non-zero custom exit resource wins, codes 0–3
     * choose left, top, right or bottom out, and any other value means no animation. The page
     * revealed underneath enters with no animation.
     */
    private void setupPageExitAnimation() {
        int overrideExistAnimation = mStartupParams.getCustomExitAnimation();
        if (overrideExistAnimation == 0) {
            int pageExitAnimation = mStartupParams.getPageExitAnimation();
            if (pageExitAnimation == 0) {
                overrideExistAnimation = R.anim.weg_web_left_out;
            } else if (pageExitAnimation == 1) {
                overrideExistAnimation = R.anim.weg_web_top_out;
            } else if (pageExitAnimation == 2) {
                overrideExistAnimation = R.anim.weg_web_right_out;
            } else if (pageExitAnimation == 3) {
                overrideExistAnimation = R.anim.weg_web_bottom_out;
            } else {
                overrideExistAnimation = R.anim.weg_web_no_anim;
            }
        }
        overridePendingTransition(R.anim.weg_web_no_anim, overrideExistAnimation);
    }

    @Override
    public void closePage(int id) {
        // Every open page gets this global event, so only the page whose id matches finishes.
        if (id == mStartupParams.getId()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The transition is overridden right after super.finish so it applies to this exit; it is
        // skipped when onCreate rejected the params.
        super.finish();
        if (mStartupParams != null) {
            setupPageExitAnimation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are broadcast to lifecycle listeners together with this page's id.
        WebEventManager.get(WebPageLifecycleEvent.class).onActivityResult(mStartupParams.getId(), this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports that it can handle back, it goes back within the page instead
        // of closing; otherwise the default closes the activity.
        if (mWebFragment == null) {
            super.onBackPressed();
        } else if (mWebFragment.onBackspacePressed()) {
            mWebFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes reach listeners as Configuration orientation values, tagged with the
        // page id.
        WebEventManager.get(WebPageLifecycleEvent.class).onScreenOrientationChanged(mStartupParams.getId(), this, newConfig.orientation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Taken before anything else so the launch timing passed to the fragment includes all of
        // onCreate's setup.
        mCreateTime = System.currentTimeMillis();
        final AbsStartupParams beforePreHandleStartupParams
                = getIntent().getParcelableExtra("startup_params");
        // Anything other than PageStartupParams, including a missing extra, closes the page.
        if (!(beforePreHandleStartupParams instanceof PageStartupParams)) {
            WebLog.e(TAG, "start params must be PageStartupParams! input is " + beforePreHandleStartupParams);
            // super.onCreate must still run before finish, because Activity requires it; no layout
            // or fragment is created on this path.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        mStartupParams = (PageStartupParams) beforePreHandleStartupParams;
        // The interceptor gets the same object already stored in mStartupParams, so any in-place
        // changes it makes are seen by all setup below.
        WebInterceptorManager
                .get(WebStartupParamPreHandleWebInterceptor.class)
                .preHandle(beforePreHandleStartupParams);
        setupPageEnterAnimation();
        super.onCreate(savedInstanceState);

        // Order matters: the bars read the params and the fragment holder, initFragment needs
        // R.id.container from the layout, and onOpen fires only after the fragment and the
        // close-event registration exist.
        initOrientation();
        setContentView(R.layout.weg_web_activity_web_page);

        initBar();

        initFragment();
        // These still run if initFragment has already called finish; onDestroy balances them with
        // the unregister and the destroy event.
        initEvent();
        WebEventManager.get(WebPageLifecycleEvent.class).onOpen(mStartupParams.getId(), this);
    }

    @Override
    public void onDestroy() {
        // The unregister runs even if onCreate returned before registering; the destroy event goes
        // out only when params were accepted.
        WebEventManager.unRegisterGlobalEvent(WebPageCloseInvokeEvent.class, this);
        if (mStartupParams != null) {
            WebEventManager.get(WebPageLifecycleEvent.class).onDestroy(mStartupParams.getId(), this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded to lifecycle listeners with the page id.
        WebEventManager.get(WebPageLifecycleEvent.class).onPause(mStartupParams.getId(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        WebEventManager.get(WebPageLifecycleEvent.class).onResume(mStartupParams.getId(), this);
    }
}
