/*
 * Adapts the Tencent X5 WebSettings object to the app's IWebSettings interface, so callers can
 * configure a page without depending on the X5 SDK types. Every getter and setter except two
 * constant getters reads or writes the single wrapped settings instance. Enum values cross the
 * boundary by constant name: valueOf(name()) turns an X5 enum into the interface's enum on reads,
 * and the reverse on writes. Settings are read and written live, with no cached state in this
 * class, so a change is seen at once by the X5 view that owns the wrapped settings.
 */
package com.tencent.weg.web.base.webview.x5;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.weg.web.api.webview.IWebSettings;

public class X5WebSettings implements IWebSettings {
    /**
     * The only state: a reference to the X5 settings, kept as given and never replaced, so all
     * reads and writes of this adapter go to that one X5 settings instance.
     */
    private final WebSettings webSettings;

    /**
     * No null check is made, so a null argument surfaces only when the first delegated method runs
     * and throws NullPointerException.
     */
    public X5WebSettings(final WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    @Override
    public boolean getAllowContentAccess() {
        return webSettings.getAllowContentAccess();
    }

    @Override
    public boolean getAllowFileAccess() {
        return webSettings.getAllowFileAccess();
    }

    /**
     * Answers a constant false without reading the wrapped settings, independent of any value
     * passed to setAllowFileAccessFromFileURLs.
     */
    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        return false;
    }

    /**
     * Also a constant false that never consults the wrapped settings, whatever
     * setAllowUniversalAccessFromFileURLs last received.
     */
    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        return false;
    }

    @Override
    public boolean getBlockNetworkImage() {
        return webSettings.getBlockNetworkImage();
    }

    @Override
    public boolean getBuiltInZoomControls() {
        return webSettings.getBuiltInZoomControls();
    }

    /**
     * The integer mode comes back exactly as X5 reports it, with no translation into another
     * constant set.
     */
    @Override
    public int getCacheMode() {
        return webSettings.getCacheMode();
    }

    @Override
    public String getCursiveFontFamily() {
        return webSettings.getCursiveFontFamily();
    }

    @Override
    public boolean getDatabaseEnabled() {
        return webSettings.getDatabaseEnabled();
    }

    @Override
    public String getDatabasePath() {
        return webSettings.getDatabasePath();
    }

    @Override
    public int getDefaultFixedFontSize() {
        return webSettings.getDefaultFixedFontSize();
    }

    @Override
    public int getDefaultFontSize() {
        return webSettings.getDefaultFontSize();
    }

    @Override
    public String getDefaultTextEncodingName() {
        return webSettings.getDefaultTextEncodingName();
    }

    /**
     * The context parameter is not used; the result is the wrapped settings' current user-agent
     * string, so after setUserAgentString it returns the string that was set rather than a
     * built-in default.
     */
    @Override
    public String getDefaultUserAgent(final Context context) {
        return webSettings.getUserAgentString();
    }

    /**
     * Maps by constant name: an X5 zoom density whose name is, for example, FAR becomes
     * ZoomDensity.FAR, and a name with no counterpart in the interface enum makes valueOf throw
     * IllegalArgumentException.
     */
    @Override
    public ZoomDensity getDefaultZoom() {
        return ZoomDensity.valueOf(webSettings.getDefaultZoom().name());
    }

    @Override
    public boolean getDisplayZoomControls() {
        return webSettings.getDisplayZoomControls();
    }

    @Override
    public boolean getDomStorageEnabled() {
        return webSettings.getDomStorageEnabled();
    }

    @Override
    public String getFantasyFontFamily() {
        return webSettings.getFantasyFontFamily();
    }

    @Override
    public String getFixedFontFamily() {
        return webSettings.getFixedFontFamily();
    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return webSettings.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return webSettings.getJavaScriptEnabled();
    }

    /**
     * Same name-based mapping as getDefaultZoom, so both enums must declare every layout constant
     * under identical spellings.
     */
    @Override
    public LayoutAlgorithm getLayoutAlgorithm() {
        return LayoutAlgorithm.valueOf(webSettings.getLayoutAlgorithm().name());
    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return webSettings.getLoadWithOverviewMode();
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return webSettings.getLoadsImagesAutomatically();
    }

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return webSettings.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    public int getMinimumFontSize() {
        return webSettings.getMinimumFontSize();
    }

    @Override
    public int getMinimumLogicalFontSize() {
        return webSettings.getMinimumLogicalFontSize();
    }

    /**
     * Converted by name like the other enum getters, and it throws IllegalArgumentException if the
     * interface enum lacks the X5 constant's name.
     */
    @Override
    public PluginState getPluginState() {
        return PluginState.valueOf(webSettings.getPluginState().name());
    }

    @Override
    public String getSansSerifFontFamily() {
        return webSettings.getSansSerifFontFamily();
    }

    @Override
    public boolean getSaveFormData() {
        return webSettings.getSaveFormData();
    }

    @Override
    public boolean getSavePassword() {
        return webSettings.getSavePassword();
    }

    @Override
    public String getSerifFontFamily() {
        return webSettings.getSerifFontFamily();
    }

    @Override
    public String getStandardFontFamily() {
        return webSettings.getStandardFontFamily();
    }

    @Override
    public TextSize getTextSize() {
        // Name-based conversion. An X5 TextSize.LARGER comes back as TextSize.LARGER, and a name
        // missing on the interface side throws.
        return TextSize.valueOf(webSettings.getTextSize().name());
    }

    @Override
    public int getTextZoom() {
        return webSettings.getTextZoom();
    }

    @Override
    public boolean getUseWideViewPort() {
        return webSettings.getUseWideViewPort();
    }

    @Override
    public String getUserAgentString() {
        return webSettings.getUserAgentString();
    }

    @Override
    public void setAllowContentAccess(final boolean allow) {
        webSettings.setAllowContentAccess(allow);
    }

    @Override
    public void setAllowFileAccess(final boolean allow) {
        webSettings.setAllowFileAccess(allow);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(final boolean allow) {
        webSettings.setAllowFileAccessFromFileURLs(allow);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(final boolean allow) {
        webSettings.setAllowUniversalAccessFromFileURLs(allow);
    }

    @Override
    public void setAppCacheEnabled(final boolean enabled) {
        webSettings.setAppCacheEnabled(enabled);
    }

    /**
     * The size is forwarded unchanged as a long, with no range check here.
     */
    @Override
    public void setAppCacheMaxSize(final long appCacheMaxSize) {
        webSettings.setAppCacheMaxSize(appCacheMaxSize);
    }

    @Override
    public void setAppCachePath(final String appCachePath) {
        webSettings.setAppCachePath(appCachePath);
    }

    @Override
    public void setBlockNetworkImage(final boolean flag) {
        webSettings.setBlockNetworkImage(flag);
    }

    @Override
    public void setBuiltInZoomControls(final boolean enabled) {
        webSettings.setBuiltInZoomControls(enabled);
    }

    /**
     * The mode is forwarded unvalidated, so callers must pass constants the X5 settings
     * understand.
     */
    @Override
    public void setCacheMode(final int mode) {
        webSettings.setCacheMode(mode);
    }

    @Override
    public void setCursiveFontFamily(final String fontFamily) {
        webSettings.setCursiveFontFamily(fontFamily);
    }

    @Override
    public void setDatabaseEnabled(final boolean flag) {
        webSettings.setDatabaseEnabled(flag);
    }

    @Override
    public void setDatabasePath(final String databasePath) {
        webSettings.setDatabasePath(databasePath);
    }

    @Override
    public void setDefaultFixedFontSize(final int size) {
        webSettings.setDefaultFixedFontSize(size);
    }

    @Override
    public void setDefaultFontSize(final int size) {
        webSettings.setDefaultFontSize(size);
    }

    @Override
    public void setDefaultTextEncodingName(final String encoding) {
        webSettings.setDefaultTextEncodingName(encoding);
    }

    @Override
    public void setDisplayZoomControls(final boolean enabled) {
        webSettings.setDisplayZoomControls(enabled);
    }

    @Override
    public void setDomStorageEnabled(final boolean flag) {
        webSettings.setDomStorageEnabled(flag);
    }

    @Override
    public void setFantasyFontFamily(final String fontFamily) {
        webSettings.setFantasyFontFamily(fontFamily);
    }

    @Override
    public void setFixedFontFamily(final String fontFamily) {
        webSettings.setFixedFontFamily(fontFamily);
    }

    @Override
    public void setGeolocationDatabasePath(final String databasePath) {
        webSettings.setGeolocationDatabasePath(databasePath);
    }

    @Override
    public void setGeolocationEnabled(final boolean flag) {
        webSettings.setGeolocationEnabled(flag);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(final boolean flag) {
        webSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public void setJavaScriptEnabled(final boolean flag) {
        webSettings.setJavaScriptEnabled(flag);
    }

    /**
     * Converts the interface enum to X5's by constant name before storing it.
     */
    @Override
    public void setLayoutAlgorithm(final LayoutAlgorithm l) {
        // A null layout is silently ignored and leaves the previous algorithm in place, instead of
        // throwing from l.name().
        if (l != null) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(l.name()));
        }
    }

    @Override
    public void setLoadWithOverviewMode(final boolean overview) {
        webSettings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setLoadsImagesAutomatically(final boolean flag) {
        webSettings.setLoadsImagesAutomatically(flag);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(final boolean require) {
        webSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setMinimumFontSize(final int size) {
        webSettings.setMinimumFontSize(size);
    }

    @Override
    public void setMinimumLogicalFontSize(final int size) {
        webSettings.setMinimumLogicalFontSize(size);
    }

    /**
     * The integer mode passes straight through, so its meaning is whatever the X5 settings assign
     * to that value.
     */
    @Override
    public void setMixedContentMode(final int mode) {
        webSettings.setMixedContentMode(mode);
    }

    @Override
    public void setNeedInitialFocus(final boolean flag) {
        webSettings.setNeedInitialFocus(flag);
    }


    /**
     * A null state is ignored, leaving the current plugin state unchanged. A non-null state is
     * mapped by name and throws IllegalArgumentException if X5 has no constant with that name.
     */
    @Override
    public void setPluginState(final PluginState state) {
        if (state != null) {
            webSettings.setPluginState(WebSettings.PluginState.valueOf(state.name()));
        }
    }

    @Override
    public void setSansSerifFontFamily(final String fontFamily) {
        webSettings.setSansSerifFontFamily(fontFamily);
    }

    @Override
    public void setSaveFormData(final boolean save) {
        webSettings.setSaveFormData(save);
    }

    @Override
    public void setSavePassword(final boolean save) {
        webSettings.setSavePassword(save);
    }

    @Override
    public void setSerifFontFamily(final String fontFamily) {
        webSettings.setSerifFontFamily(fontFamily);
    }

    @Override
    public void setStandardFontFamily(final String fontFamily) {
        webSettings.setStandardFontFamily(fontFamily);
    }

    @Override
    public void setSupportMultipleWindows(final boolean support) {
        webSettings.setSupportMultipleWindows(support);
    }

    @Override
    public void setSupportZoom(final boolean support) {
        webSettings.setSupportZoom(support);
    }

    /**
     * Null is skipped so the text size stays as it was. Otherwise the value maps by name, for
     * example TextSize.SMALLER becomes WebSettings.TextSize.SMALLER.
     */
    @Override
    public void setTextSize(final TextSize t) {
        if (t != null) {
            webSettings.setTextSize(WebSettings.TextSize.valueOf(t.name()));
        }
    }

    /**
     * The zoom percentage passes through unchanged, with no clamping here.
     */
    @Override
    public void setTextZoom(final int textZoom) {
        webSettings.setTextZoom(textZoom);
    }

    @Override
    public void setUseWideViewPort(final boolean use) {
        webSettings.setUseWideViewPort(use);
    }

    /**
     * The string is stored on the wrapped settings, and both getUserAgentString and
     * getDefaultUserAgent return it afterwards.
     */
    @Override
    public void setUserAgentString(final String ua) {
        webSettings.setUserAgentString(ua);
    }

    /**
     * Reads the live X5 value, so it reflects the most recent setSupportMultipleWindows call made
     * through this adapter or any other holder of the same settings.
     */
    @Override
    public boolean supportMultipleWindows() {
        return webSettings.supportMultipleWindows();
    }

    /**
     * Reads the live X5 zoom-support flag rather than a copy cached in this adapter.
     */
    @Override
    public boolean supportZoom() {
        return webSettings.supportZoom();
    }
}
