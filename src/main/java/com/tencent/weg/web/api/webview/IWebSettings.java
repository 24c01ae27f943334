/*
 * An engine-independent set of web view settings covering JavaScript, zoom, fonts and sizes, image
 * loading, storage, caching, file and content access, and the user agent, mostly as setter and
 * getter pairs. Nested enums give typed values for layout, text size, zoom density, render
 * priority and plugin state, and the setters and getters that use them accept or return null.
 */
package com.tencent.weg.web.api.webview;

import android.content.Context;

import androidx.annotation.Nullable;

public interface IWebSettings {

    void setJavaScriptEnabled(boolean enabled);

    boolean getJavaScriptEnabled();

    void setPluginState(@Nullable PluginState plugin);

    @Nullable
    PluginState getPluginState();

    void setLayoutAlgorithm(@Nullable LayoutAlgorithm algorithm);

    @Nullable
    LayoutAlgorithm getLayoutAlgorithm();

    void setTextSize(@Nullable TextSize textSize);

    @Nullable
    TextSize getTextSize();

    /**
     * Default zoom can be read here, but this interface declares no setter for it, and its
     * ZoomDensity result may be null.
     */
    @Nullable
    ZoomDensity getDefaultZoom();

    void setSupportZoom(boolean support);

    boolean supportZoom();

    void setMediaPlaybackRequiresUserGesture(boolean require);

    boolean getMediaPlaybackRequiresUserGesture();

    void setBuiltInZoomControls(boolean enabled);

    boolean getBuiltInZoomControls();

    void setDisplayZoomControls(boolean enabled);

    boolean getDisplayZoomControls();

    void setFixedFontFamily(@Nullable String font);

    @Nullable
    String getFixedFontFamily();

    void setSansSerifFontFamily(@Nullable String font);

    @Nullable
    String getSansSerifFontFamily();

    void setSerifFontFamily(@Nullable String font);

    @Nullable
    String getSerifFontFamily();

    void setStandardFontFamily(@Nullable String font);

    @Nullable
    String getStandardFontFamily();

    void setCursiveFontFamily(@Nullable String font);

    @Nullable
    String getCursiveFontFamily();

    void setFantasyFontFamily(@Nullable String font);

    @Nullable
    String getFantasyFontFamily();

    /**
     * The minimum, minimum logical, default and default fixed font sizes are separate int
     * settings, each with its own getter.
     */
    void setMinimumFontSize(int size);

    int getMinimumFontSize();

    void setMinimumLogicalFontSize(int size);

    int getMinimumLogicalFontSize();

    void setDefaultFontSize(int size);

    int getDefaultFontSize();

    void setDefaultFixedFontSize(int size);

    int getDefaultFixedFontSize();

    void setLoadsImagesAutomatically(boolean automaticLoad);

    boolean getLoadsImagesAutomatically();

    void setBlockNetworkImage(boolean networkImage);

    boolean getBlockNetworkImage();

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    boolean getJavaScriptCanOpenWindowsAutomatically();

    void setDefaultTextEncodingName(@Nullable String encoding);

    @Nullable
    String getDefaultTextEncodingName();

    void setNeedInitialFocus(boolean flag);

    void setSupportMultipleWindows(boolean support);

    boolean supportMultipleWindows();

    void setLoadWithOverviewMode(boolean overview);

    boolean getLoadWithOverviewMode();

    void setSaveFormData(boolean save);

    boolean getSaveFormData();

    void setSavePassword(boolean save);

    boolean getSavePassword();

    /**
     * Text zoom takes a plain int, whereas setTextSize takes a TextSize constant.
     */
    void setTextZoom(int textZoom);

    int getTextZoom();

    /**
     * The setter accepts null, while getUserAgentString is not marked nullable.
     */
    void setUserAgentString(@Nullable String ua);

    String getUserAgentString();

    /**
     * Takes a Context and may return null; it is separate from the agent string set on this
     * instance.
     */
    @Nullable
    String getDefaultUserAgent(@Nullable Context context);

    void setUseWideViewPort(boolean use);

    boolean getUseWideViewPort();

    /**
     * Cache mode and mixed-content mode are raw ints, and this interface defines no constants for
     * them.
     */
    void setCacheMode(int mode);

    int getCacheMode();

    /**
     * The app cache has setters for path, enable flag and maximum size, with no getters.
     */
    void setAppCachePath(@Nullable String appCachePath);

    void setAppCacheEnabled(boolean flag);

    void setAppCacheMaxSize(long appCacheMaxSize);

    /**
     * Database, geolocation and DOM storage each have an enable flag, but only database and DOM
     * storage expose getters.
     */
    void setDatabaseEnabled(boolean flag);

    void setDatabasePath(@Nullable String databasePath);

    void setGeolocationEnabled(boolean flag);

    void setGeolocationDatabasePath(@Nullable String databasePath);

    void setDomStorageEnabled(boolean flag);

    boolean getDomStorageEnabled();

    @Nullable
    String getDatabasePath();

    boolean getDatabaseEnabled();

    /**
     * Four access switches: file access, content access, and two that let scripts on file URLs
     * reach other files or any origin.
     */
    void setAllowFileAccess(boolean allow);

    boolean getAllowFileAccess();

    void setAllowContentAccess(boolean allow);

    boolean getAllowContentAccess();

    void setAllowFileAccessFromFileURLs(boolean allow);

    boolean getAllowFileAccessFromFileURLs();

    void setAllowUniversalAccessFromFileURLs(boolean allow);

    boolean getAllowUniversalAccessFromFileURLs();

    void setMixedContentMode(int mode);

    /**
     * Values for setLayoutAlgorithm, which accepts null; its getter may also return null.
     */
    enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    /**
     * Each constant stores an int read with getValue, from 50 for SMALLEST through 100 for NORMAL
     * to 200 for LARGEST.
     */
    enum TextSize {
        SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);
        private final int value;

        TextSize(int size) {
            value = size;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Follows the same pattern as TextSize: CLOSE holds 50, MEDIUM 100 and FAR 150.
     */
    enum ZoomDensity {
        CLOSE(50), MEDIUM(100), FAR(150);
        private final int value;

        ZoomDensity(int size) {
            value = size;
        }

        public int getValue() {
            return value;
        }
    }

    enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    enum PluginState {
        ON, OFF, ON_DEMAND
    }
}
