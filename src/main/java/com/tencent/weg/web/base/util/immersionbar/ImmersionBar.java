/*
 * Wraps a com.gyf.immersionbar.ImmersionBar for one activity, for chained bar styling that init
 * applies. It also adds static helpers that read orientation, bar position and visibility, or set
 * bar visibility and icon colour directly on a Window. Each helper uses the WindowInsetsController
 * path on Android R and later and the decor-view system UI flags before that. init records two fit
 * values in static fields shared by all callers, so they describe whichever activity ran init
 * last.
 */
package com.tencent.weg.web.base.util.immersionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * 沉浸式状态栏和导航栏. The bar styling and the bar sizes come from the immersionbar library
 * (com.gyf.immersionbar); the orientation, visibility and icon-colour helpers the web pages need
 * are added here.
 */
public final class ImmersionBar {

    /**
     * Whether the content of the last page that ran init is laid out clear of each bar.
     */
    private static volatile boolean sStatusBarFitsSystemWindows = false;
    /**
     * Starts true, so before any init the navigation bar counts as fitted.
     */
    private static volatile boolean sNavigationBarFitsSystemWindows = true;

    private final Activity mActivity;
    private final com.gyf.immersionbar.ImmersionBar mBar;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
        mBar = com.gyf.immersionbar.ImmersionBar.with(activity);
    }

    /**
     * Every call makes a new wrapper, so chain the setters and init on the returned instance.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mBar.statusBarDarkFont(isDarkFont);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mBar.transparentStatusBar();
        return this;
    }

    public ImmersionBar transparentNavigationBar() {
        mBar.transparentNavigationBar();
        return this;
    }

    public ImmersionBar fullScreen(boolean isFullScreen) {
        mBar.fullScreen(isFullScreen);
        return this;
    }

    public ImmersionBar setOnBarListener(OnBarListener listener) {
        // A null listener clears the library's listener. Otherwise each library change becomes a
        // BarProperties whose landscape flag is true for either landscape side, so left and right
        // can't be told apart through it.
        mBar.setOnBarListener(listener == null ? null : properties -> listener.onBarChange(
                new BarProperties(properties.isLandscapeLeft() || properties.isLandscapeRight(),
                        properties.getStatusBarHeight(), properties.getNavigationBarHeight())));
        return this;
    }

    /**
     * Applies the settings; call it after all of them.
     */
    public void init() {
        mBar.init();
        // Read back after the library's init, so the static getters reflect the parameters just
        // applied.
        sStatusBarFitsSystemWindows = mBar.getBarParams().fits;
        // The navigation bar counts as fitted exactly when the library's fullScreen parameter is
        // false.
        sNavigationBarFitsSystemWindows = !mBar.getBarParams().fullScreen;
    }

    public static boolean isStatusBarFitsSystemWindows() {
        return sStatusBarFitsSystemWindows;
    }

    public static boolean isNavigationBarFitsSystemWindows() {
        return sNavigationBarFitsSystemWindows;
    }

    public static int getStatusBarHeight(Context context) {
        return com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return com.gyf.immersionbar.ImmersionBar.getNavigationBarHeight(context);
    }

    public static int getNavigationBarWidth(Context context) {
        return com.gyf.immersionbar.ImmersionBar.getNavigationBarWidth(context);
    }

    public static boolean hasNavigationBar(Activity activity) {
        return com.gyf.immersionbar.ImmersionBar.hasNavigationBar(activity);
    }

    public static boolean isNavigationAtBottom(Activity activity) {
        return com.gyf.immersionbar.ImmersionBar.isNavigationAtBottom(activity);
    }

    public static int getNotchHeight(Activity activity) {
        return com.gyf.immersionbar.ImmersionBar.getNotchHeight(activity);
    }

    public static void hideStatusBar(Window window) {
        com.gyf.immersionbar.ImmersionBar.hideStatusBar(window);
    }

    public static void showStatusBar(Window window) {
        com.gyf.immersionbar.ImmersionBar.showStatusBar(window);
    }

    public static boolean isLandscape(Context context) {
        // Uses the resource configuration, not the display rotation; any orientation other than
        // landscape gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Landscape with the device's top edge on the left (rotated 90 degrees).
     */
    public static boolean isLandscapeLeft(Activity activity) {
        return rotation(activity) == Surface.ROTATION_90;
    }

    public static NavigationBarPosition getNavigationBarPosition(Activity activity) {
        // Portrait, or a navigation bar that the library reports at the bottom, gives BOTTOM.
        if (!isLandscape(activity) || isNavigationAtBottom(activity)) {
            return NavigationBarPosition.BOTTOM;
        }
        // In landscape with the bar at the side, rotation 270 gives LEFT and any other rotation,
        // such as 90, gives RIGHT.
        return rotation(activity) == Surface.ROTATION_270 ? NavigationBarPosition.LEFT : NavigationBarPosition.RIGHT;
    }

    /**
     * True when the display cutout lies on the side where the navigation bar is.
     */
    public static boolean isNavBarAndCutoutOnSameSide(Activity activity) {
        // DisplayCutout exists only from Android P, so earlier versions report no overlap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null while the decor view is not attached, which also leads to
        // false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return false;
        }
        // Checks the cutout's safe inset on the bar's side: e.g. bar LEFT with a left safe inset
        // of 80 px gives true, and with 0 gives false.
        switch (getNavigationBarPosition(activity)) {
            case LEFT:
                return cutout.getSafeInsetLeft() > 0;
            case RIGHT:
                return cutout.getSafeInsetRight() > 0;
            default:
                return cutout.getSafeInsetBottom() > 0;
        }
    }

    public static boolean isStatusBarVisible(Activity activity) {
        Window window = activity.getWindow();
        // A window with FLAG_FULLSCREEN counts as hidden before any version check.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            // Until insets are available, the bar is taken as visible.
            return insets == null || insets.isVisible(WindowInsets.Type.statusBars());
        }
        // Before R, visibility is read from the decor view's SYSTEM_UI_FLAG_FULLSCREEN bit.
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    public static void setStatusBarVisibility(Window window, boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later the insets controller shows or hides the bar; earlier versions use
            // the library's show and hide helpers.
            setVisible(window, WindowInsets.Type.statusBars(), visible);
        } else if (visible) {
            showStatusBar(window);
        } else {
            hideStatusBar(window);
        }
    }

    public static void setNavBarVisibility(Window window, boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setVisible(window, WindowInsets.Type.navigationBars(), visible);
        } else {
            // Hiding sets both HIDE_NAVIGATION and IMMERSIVE_STICKY and showing clears both;
            // setUiFlag keeps all other flags.
            setUiFlag(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, !visible);
        }
    }

    /**
     * Hidden bars come back for a while on a swipe; the icons of each bar are dark or light.
     */
    public static void setSystemBarsBehavior(Activity activity, boolean statusBarDarkFont, boolean navigationBarDarkIcon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                // Applied only on R and later, and skipped if the window has no controller; the
                // icon colours below are set on every version the helpers cover.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
        doAdjustStatusBarColor(activity, statusBarDarkFont);
        setNavigationBarIconDark(activity, navigationBarDarkIcon);
    }

    /**
     * Dark or light status bar text.
     */
    public static void doAdjustStatusBarColor(Activity activity, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // APPEARANCE_LIGHT_STATUS_BARS marks a light bar background, which draws dark icons,
            // so isDark true sets the bit.
            setAppearance(activity.getWindow(), WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, isDark);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M up to R the same choice uses SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; below M nothing
            // changes.
            setUiFlag(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, isDark);
        }
    }

    public static void setNavigationBarIconDark(Activity activity, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setAppearance(activity.getWindow(), WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, isDark);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O up to R the light navigation bar flag is used; below O nothing changes.
            setUiFlag(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, isDark);
        }
    }

    private static int rotation(Activity activity) {
        // One of Surface.ROTATION_0, 90, 180 or 270 for the default display.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    private static void setVisible(Window window, int types, boolean visible) {
        WindowInsetsController controller = window.getInsetsController();
        // With no controller there is nothing to show or hide, so the call does nothing.
        if (controller == null) {
            return;
        }
        if (visible) {
            controller.show(types);
        } else {
            controller.hide(types);
        }
    }

    private static void setAppearance(Window window, int appearance, boolean on) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            // The mask limits the change to this one appearance bit: on sets it, off writes 0 for
            // it, and all other appearance bits stay as they are.
            controller.setSystemBarsAppearance(on ? appearance : 0, appearance);
        }
    }

    private static void setUiFlag(Window window, int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Read-modify-write of the decor flags: e.g. flags 0x10 with flag 0x2000 on gives 0x2010,
        // and off gives 0x10 again.
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
