/*
 * Holds the startup options for a web page: status bar and system navigation bar visibility,
 * transparency and fitting, built-in or custom enter and exit animations, title bar and tab bar
 * colour, alpha and overlay, bar style and screen orientation. Options are set on the nested
 * Builder through its setters, fromJson or fromParcel, and build() wraps that builder; each getter
 * then reads the stored builder's current field. writeToParcel and Builder.fromParcel must handle
 * the same fields in the same order after the base class's part, and CREATOR relies on that to
 * rebuild an instance. Annotated builder fields also feed the parameter listing returned by
 * getStartupParamsInfo.
 */
package com.tencent.weg.web.api.startup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.AnimRes;
import androidx.annotation.IntDef;

import com.tencent.weg.web.api.util.WebLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PageStartupParams extends AbsStartupParams {
    private static final String TAG = "PageStartupParams";

    /**
     * The builder is kept rather than copied, and getters read its fields at call time, so a
     * setter called on the same builder after build() changes what this object returns.
     */
    private final Builder builder;

    public static final Creator<PageStartupParams> CREATOR = new Creator<PageStartupParams>() {
        @Override
        public PageStartupParams createFromParcel(Parcel source) {
            // Goes through a fresh Builder, so the read order in Builder.fromParcel, with the base
            // part first, has to mirror writeToParcel.
            return new PageStartupParams.Builder().fromParcel(source).build();
        }

        @Override
        public PageStartupParams[] newArray(int size) {
            return new PageStartupParams[size];
        }
    };

    /**
     * Private, so instances come only from Builder.build(), which passes itself in; super receives
     * the same builder for the base-class options.
     */
    private PageStartupParams(Builder builder) {
        super(builder);
        this.builder = builder;
    }

    public int getBarStyle() {
        return builder.barStyle;
    }

    /**
     * Android animation resource id, 0 when never set, since that is the builder default.
     */
    @AnimRes
    public int getCustomEnterAnimation() {
        return builder.customEnterAnimation;
    }

    @AnimRes
    public int getCustomExitAnimation() {
        return builder.customExitAnimation;
    }

    public String getDefaultTitle() {
        return builder.defaultTitle;
    }

    /**
     * One of the PageAnimation codes 0 to 4 with RIGHT (2) as the default, although setters and
     * fromJson store any int unchecked.
     */
    public int getPageEnterAnimation() {
        return builder.enterAnimation;
    }

    public int getPageExitAnimation() {
        return builder.exitAnimation;
    }

    /**
     * Orientation code as listed in ScreenOrientation, 0 by default.
     */
    public int getScreenOrientation() {
        return builder.screenOrientation;
    }

    /**
     * Copies the base class's list into a new ArrayList, so the list from super is left unchanged.
     * It then appends one entry per StartupParamDoc-annotated field declared directly on
     * PageStartupParams.Builder, holding this builder's current values, so the base entries come
     * first.
     */
    @Override
    public List<StartupParamInfo> getStartupParamsInfo() {
        List<StartupParamInfo> startupParamsInfo = new ArrayList<>(super.getStartupParamsInfo());

        List<StartupParamInfo> currentPageDoc = StartupParamDocUtil
                .getCurrentPageDoc(PageStartupParams.Builder.class, builder);

        startupParamsInfo.addAll(currentPageDoc);
        return startupParamsInfo;
    }

    /**
     * Stored as float with a default of 1.0; fromJson narrows the JSON double to float.
     */
    public float getTabBarAlpha() {
        return builder.tabBarAlpha;
    }

    public String getTabBarBackgroundColor() {
        return builder.tabBarBackgroundColor;
    }

    public float getTitleBarAlpha() {
        return builder.titleBarAlpha;
    }

    public String getTitleBarBackgroundColor() {
        return builder.titleBarBackgroundColor;
    }

    public boolean isDarkStatusBarFont() {
        return builder.isDarkStatusBarFont;
    }

    public boolean isNavigationBarFitWindow() {
        return builder.navigationBarFitWindow;
    }

    public boolean isShowNavigationBar() {
        return builder.showNavigationBar;
    }

    public boolean isShowStatusBar() {
        return builder.showStatusBar;
    }

    public boolean isStatusBarFitWindow() {
        return builder.statusBarFitWindow;
    }

    public boolean isTabBarOverWebView() {
        return builder.isTabBarOverWebView;
    }

    public boolean isTitleBarOverWebView() {
        return builder.isTitleBarOverWebView;
    }

    public boolean isTransparentNavigationBar() {
        return builder.transparentNavigationBar;
    }

    public boolean isTransparentStatusBar() {
        return builder.transparentStatusBar;
    }

    /**
     * The order here is the wire format: base fields, then four animation ints, the four
     * status-bar flags, the three navigation-bar flags, the title-bar group, the tab-bar group,
     * orientation and bar style. Booleans are written as 1 or 0 because Builder.fromParcel reads
     * them back with == 1. Adding, removing or reordering a write here needs the same change in
     * Builder.fromParcel, or every later field lands in the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getCustomEnterAnimation());
        dest.writeInt(getCustomExitAnimation());
        dest.writeInt(getPageEnterAnimation());
        dest.writeInt(getPageExitAnimation());

        dest.writeInt(isShowStatusBar() ? 1 : 0);
        dest.writeInt(isDarkStatusBarFont() ? 1 : 0);
        dest.writeInt(isTransparentStatusBar() ? 1 : 0);
        dest.writeInt(isStatusBarFitWindow() ? 1 : 0);

        dest.writeInt(isShowNavigationBar() ? 1 : 0);
        dest.writeInt(isTransparentNavigationBar() ? 1 : 0);
        dest.writeInt(isNavigationBarFitWindow() ? 1 : 0);

        dest.writeString(getTitleBarBackgroundColor());
        dest.writeFloat(getTitleBarAlpha());
        dest.writeString(getDefaultTitle());
        dest.writeInt(isTitleBarOverWebView() ? 1 : 0);

        dest.writeString(getTabBarBackgroundColor());
        dest.writeFloat(getTabBarAlpha());
        dest.writeInt(isTabBarOverWebView() ? 1 : 0);

        dest.writeInt(getScreenOrientation());

        dest.writeInt(getBarStyle());
    }

    /**
     * Mutable holder of every page option and its default, with setters that return this for
     * chaining. The fields carry StartupParamDoc so StartupParamDocUtil can list them by
     * reflection, which means renaming a field also renames its listed parameter.
     */
    public static class Builder extends AbsStartupParams.AbsBuilder {
        @StartupParamDoc(defaultValue = "null", desc = "自定义的进入动画资源", isAndroidOnly = true)
        @AnimRes
        private int customEnterAnimation = 0;
        @StartupParamDoc(defaultValue = "null", desc = "自定义的退出动画资源", isAndroidOnly = true)
        @AnimRes
        private int customExitAnimation = 0;

        /**
         * Default RIGHT (2) matches the defaultValue written in the annotation; the codes 0 to 4
         * are those of PageAnimation.
         */
        @StartupParamDoc(defaultValue = "2", desc = "内置的进入动画, 0-左边进入，1-上面进入，2-右边进入（默认值），3-下面进入，4-无动画")
        private int enterAnimation = PageAnimation.RIGHT;
        @StartupParamDoc(defaultValue = "2", desc = "内置的退出动画, 0-左边退出，1-上面退出，2-右边退出（默认值），3-下面退出，4-无动画")
        private int exitAnimation = PageAnimation.RIGHT;

        /**
         * Hidden by default, unlike the system navigation bar below, which defaults to shown.
         */
        @StartupParamDoc(defaultValue = "false", desc = "是否显示状态栏")
        private boolean showStatusBar = false;

        @StartupParamDoc(defaultValue = "false", desc = "状态栏颜色是否为黑色")
        private boolean isDarkStatusBarFont = false;

        @StartupParamDoc(defaultValue = "false", desc = "状态栏透明", isAndroidOnly = true)
        private boolean transparentStatusBar = false;

        @StartupParamDoc(defaultValue = "false", desc = "布局不撑到状态栏， true-不撑到状态栏，false-撑到状态栏", isAndroidOnly = true)
        private boolean statusBarFitWindow = false;

        @StartupParamDoc(defaultValue = "true", desc = "是否显示系统导航栏", isAndroidOnly = true)
        private boolean showNavigationBar = true;

        @StartupParamDoc(defaultValue = "false", desc = "系统导航栏透明", isAndroidOnly = true)
        private boolean transparentNavigationBar = false;

        @StartupParamDoc(defaultValue = "true", desc = "布局不撑到系统导航栏", isAndroidOnly = true)
        private boolean navigationBarFitWindow = true;

        @StartupParamDoc(defaultValue = "跟随SDK", desc = "顶部导航栏背景色")
        private String titleBarBackgroundColor = "";
        @StartupParamDoc(defaultValue = "1", desc = "顶部导航栏透明度")
        private float titleBarAlpha = 1.0f;
        @StartupParamDoc(defaultValue = "", desc = "默认显示的标题")
        private String defaultTitle = "";
        @StartupParamDoc(defaultValue = "false", desc = "顶部导航栏是否覆盖在WebView上")
        private boolean isTitleBarOverWebView = false;

        /**
         * Default 2, which the annotation documents as showing only the TabBar.
         */
        @StartupParamDoc(defaultValue = "2", desc = "页面导航栏风格，0-显示TitleBar和TabBar,1-隐藏TitleBar和TabBar，2-只显示TabBar，3-只显示TitleBar")
        private int barStyle = 2;

        @StartupParamDoc(defaultValue = "跟随SDK", desc = "底部导航栏背景色")
        private String tabBarBackgroundColor = "";
        @StartupParamDoc(defaultValue = "1", desc = "底部导航栏透明度")
        private float tabBarAlpha = 1.0f;
        @StartupParamDoc(defaultValue = "false", desc = "底部导航栏是否覆盖在WebView上")
        private boolean isTabBarOverWebView = false;

        /**
         * Default ScreenOrientation.DEFAULT (0); the code list in the annotation matches the
         * values in ScreenOrientation.
         */
        @StartupParamDoc(defaultValue = "0", desc = "屏幕方向, 0-跟随游戏，1-自动旋转，2-锁定竖屏，3锁定横屏，4-竖屏自动旋转，5-横屏自动旋转")
        private int screenOrientation = ScreenOrientation.DEFAULT;
        @StartupParamDoc(defaultValue = "0", desc = "iOS控制安全区展示逻辑, 0-安全区 1-系统安全区 2-忽略安全区显示", isIOSOnly = true)
        private int safeScreenStyle = 0;

        public Builder navigationBarFitWindow(boolean navigationBarFitWindow) {
            this.navigationBarFitWindow = navigationBarFitWindow;
            return this;
        }

        public Builder setBarStyle(int barStyle) {
            this.barStyle = barStyle;
            return this;
        }

        public Builder setCustomEnterAnimation(@AnimRes int customEnterAnimation) {
            this.customEnterAnimation = customEnterAnimation;
            return this;
        }

        public Builder setCustomExitAnimation(@AnimRes int customExitAnimation) {
            this.customExitAnimation = customExitAnimation;
            return this;
        }

        public Builder setDarkStatusBarFont(boolean darkStatusBarFont) {
            isDarkStatusBarFont = darkStatusBarFont;
            return this;
        }

        public Builder setDefaultTitle(String defaultTitle) {
            this.defaultTitle = defaultTitle;
            return this;
        }

        public Builder setEnterAnimation(int enterAnimation) {
            this.enterAnimation = enterAnimation;
            return this;
        }

        public Builder setExitAnimation(int exitAnimation) {
            this.exitAnimation = exitAnimation;
            return this;
        }

        public Builder setIsTabBarOverWebView(boolean tabBarOverWebView) {
            isTabBarOverWebView = tabBarOverWebView;
            return this;
        }

        public Builder setIsTitleBarOverWebView(boolean titleBarOverWebView) {
            isTitleBarOverWebView = titleBarOverWebView;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setShowNavigationBar(boolean showNavigationBar) {
            this.showNavigationBar = showNavigationBar;
            return this;
        }

        public Builder setShowStatusBar(boolean showStatusBar) {
            this.showStatusBar = showStatusBar;
            return this;
        }

        public Builder setTabBarAlpha(float tabBarAlpha) {
            this.tabBarAlpha = tabBarAlpha;
            return this;
        }

        public Builder setTabBarBackgroundColor(String tabBarBackgroundColor) {
            this.tabBarBackgroundColor = tabBarBackgroundColor;
            return this;
        }

        public Builder setTitleBarAlpha(float titleBarAlpha) {
            this.titleBarAlpha = titleBarAlpha;
            return this;
        }

        public Builder setTitleBarBackgroundColor(String titleBarBackgroundColor) {
            this.titleBarBackgroundColor = titleBarBackgroundColor;
            return this;
        }

        public Builder statusBarFitWindow(boolean statusBarFitWindow) {
            this.statusBarFitWindow = statusBarFitWindow;
            return this;
        }

        public Builder transparentNavigationBar(boolean transparentNavigationBar) {
            this.transparentNavigationBar = transparentNavigationBar;
            return this;
        }

        public Builder transparentStatusBar(boolean transparentStatusBar) {
            this.transparentStatusBar = transparentStatusBar;
            return this;
        }

        @Override
        public PageStartupParams build() {
            return new PageStartupParams(this);
        }

        @Override
        public Builder fromJson(String jsonStr) {
            try {
                if (TextUtils.isEmpty(jsonStr)) {
                    return this;
                }
                // Parsed before super.fromJson, so malformed JSON throws here, is caught below,
                // and leaves both base and page fields untouched.
                JSONObject jsonObject = new JSONObject(jsonStr);
                super.fromJson(jsonStr);
                // optInt keeps the fallback when the key is missing or not readable as a number;
                // for example {"enterAnimation":4} sets 4 and leaves exitAnimation at its current
                // 2.
                this.enterAnimation = jsonObject.optInt("enterAnimation", this.enterAnimation);
                this.exitAnimation = jsonObject.optInt("exitAnimation", this.exitAnimation);

                // optBoolean also accepts the strings "true" and "false"; any other value keeps
                // the current setting.
                this.showStatusBar = jsonObject.optBoolean("showStatusBar", this.showStatusBar);
                this.isDarkStatusBarFont = jsonObject.optBoolean("isDarkStatusBarFont", this.isDarkStatusBarFont);
                this.transparentStatusBar = jsonObject.optBoolean("transparentStatusBar", this.transparentStatusBar);
                this.statusBarFitWindow = jsonObject.optBoolean("statusBarFitWindow", this.statusBarFitWindow);

                this.showNavigationBar = jsonObject.optBoolean("showNavigationBar", this.showNavigationBar);
                this.transparentNavigationBar = jsonObject.optBoolean("transparentNavigationBar", this.transparentNavigationBar);
                this.navigationBarFitWindow = jsonObject.optBoolean("navigationBarFitWindow", this.navigationBarFitWindow);

                this.titleBarBackgroundColor = jsonObject.optString("titleBarBackgroundColor", this.titleBarBackgroundColor);
                // optDouble is cast to float, so 0.5 becomes 0.5f and any extra double precision
                // is dropped.
                this.titleBarAlpha = (float)jsonObject.optDouble("titleBarAlpha", this.titleBarAlpha);
                this.defaultTitle = jsonObject.optString("defaultTitle",this.defaultTitle);

                this.isTitleBarOverWebView = jsonObject.optBoolean("isTitleBarOverWebView", this.isTitleBarOverWebView);

                this.tabBarBackgroundColor = jsonObject.optString("tabBarBackgroundColor", this.tabBarBackgroundColor);
                this.tabBarAlpha = (float) jsonObject.optDouble("tabBarAlpha", this.tabBarAlpha);

                this.isTabBarOverWebView = jsonObject.optBoolean("isTabBarOverWebView", this.isTabBarOverWebView);

                this.screenOrientation = jsonObject.optInt("screenOrientation", this.screenOrientation);

                this.barStyle = jsonObject.optInt("barStyle", this.barStyle);
            } catch (Throwable throwable) {
                WebLog.e(TAG, "parse page start params failed,json=" + jsonStr, throwable);
            }

            return this;
        }

        @Override
        public Builder fromParcel(Parcel parcel) {
            super.fromParcel(parcel);

            this.customEnterAnimation = parcel.readInt();
            this.customExitAnimation = parcel.readInt();
            this.enterAnimation = parcel.readInt();
            this.exitAnimation = parcel.readInt();

            this.showStatusBar = parcel.readInt() == 1;
            this.isDarkStatusBarFont = parcel.readInt() == 1;
            this.transparentStatusBar = parcel.readInt() == 1;
            this.statusBarFitWindow = parcel.readInt() == 1;

            this.showNavigationBar = parcel.readInt() == 1;
            this.transparentNavigationBar = parcel.readInt() == 1;
            this.navigationBarFitWindow = parcel.readInt() == 1;

            // readString gives back null when null was written, so these strings can be null after
            // a round trip if a setter was given null.
            this.titleBarBackgroundColor = parcel.readString();
            this.titleBarAlpha = parcel.readFloat();
            this.defaultTitle = parcel.readString();
            this.isTitleBarOverWebView = parcel.readInt() == 1;

            this.tabBarBackgroundColor = parcel.readString();
            this.tabBarAlpha = parcel.readFloat();
            this.isTabBarOverWebView = parcel.readInt() == 1;

            this.screenOrientation = parcel.readInt();

            this.barStyle = parcel.readInt();
            return this;
        }
    }

    /**
     * Lint-only annotation (SOURCE retention) that lists the PageAnimation codes as the allowed
     * int values.
     */
    @IntDef({PageAnimation.LEFT, PageAnimation.TOP, PageAnimation.RIGHT, PageAnimation.BOTTOM, PageAnimation.NON})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageAnimationMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BarStyleMode {
    }

    /**
     * Lint-only annotation that restricts an int to the ScreenOrientation codes.
     */
    @IntDef({ScreenOrientation.DEFAULT, ScreenOrientation.AUTO, ScreenOrientation.PORTAL, ScreenOrientation.LAND, ScreenOrientation.AUTO_PORTAL, ScreenOrientation.AUTO_LAND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenOrientationMode {
    }

    /**
     * Codes for the built-in enter and exit animations, matching the 0 to 4 list in the builder
     * annotations.
     */
    public static class PageAnimation {
        public static final int LEFT = 0;
        public static final int TOP = 1;
        public static final int RIGHT = 2;
        public static final int BOTTOM = 3;
        public static final int NON = 4;
    }

    /**
     * Constants are declared out of numeric order; the int values are what get stored, parceled
     * and read from JSON.
     */
    public static class ScreenOrientation {

        /**
         * 默认，跟随游戏
         */
        public static final int DEFAULT = 0;

        /**
         * 锁定竖屏
         */
        public static final int PORTAL = 2;
        /**
         * 锁定横屏
         */
        public static final int LAND = 3;
        /**
         * 自动旋转
         */
        public static final int AUTO = 1;
        /**
         * 竖屏自动旋转
         */
        public static final int AUTO_PORTAL = 4;
        /**
         * 横屏自动旋转
         */
        public static final int AUTO_LAND = 5;
    }
}
