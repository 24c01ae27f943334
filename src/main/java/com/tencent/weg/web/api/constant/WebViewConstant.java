/*
 * Shared values for the web view layer. They include a blank page URL, a debug URL with its own
 * scheme, a tag and a generated view ID, string keys for page and WebView state, and one int
 * threshold. Only the string values matter wherever the keys are stored.
 */
package com.tencent.weg.web.api.constant;

import android.view.View;

public class WebViewConstant {
    /**
     * about:blank is the standard empty page and loads without any network access.
     */
    public static final String BLANK = "about:blank";
    public static final String DEBUG_URL = "wegdebug://index.html";

    public static final String TAG_FLOAT_BACK_BUTTON = "float_back_button";
    /**
     * Assigned once when the class loads, so the ID stays the same for the whole process.
     * generateViewId does not repeat an ID it has already handed out.
     */
    public static final int DEBUG_VIEW_ID = View.generateViewId();

    public static final String KEY_ORIGINAL_URL = "original_url";
    public static final String KEY_IS_FIRST_PAGE = "is_first_page";

    public static final String KEY_IS_LOADING = "is_loading";
    public static final String KEY_NEED_REPORT_PERFORMANCE = "need_report_performance";
    public static final String KEY_BRIDGE_READY = "bridge_ready";
    public static final String KEY_PERFORMANCE_READY = "performance_ready";
    public static final String KEY_IS_PRELOAD_WEB_VIEW = "is_preload_web_view";
    public static final String KEY_IS_PRE_CREATE_WEB_VIEW = "is_pre_create_web_view";
    public static final String KEY_IS_USE_OFFLINE_RES = "is_use_offline_res";
    public static final String KEY_OFFLINE_RESOURCE_URL_LIST = "offline_resource_url_list";
    public static final String KEY_OFFLINE_USE_COUNT = "offline_use_count";
    public static final String KEY_RESOURCE_COUNT = "resource_count";
    public static final int PROGRESS_THREAD_HOD = 85;
}
