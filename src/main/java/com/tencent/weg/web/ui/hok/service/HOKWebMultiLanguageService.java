/*
 * Supplies UI text for web pages: each lookup first asks DefaultWebMultiLanguageService and falls
 * back to four local strings for the load error, no connection, retry and loading messages.
 */
package com.tencent.weg.web.ui.hok.service;

import android.text.TextUtils;

import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.service.DefaultWebMultiLanguageService;
import com.tencent.weg.web.game.bridge.R;

import java.util.HashMap;
import java.util.Map;

public class HOKWebMultiLanguageService extends DefaultWebMultiLanguageService {

    private final Map<String, String> mDefaultConfig = new HashMap<>();

    /**
     * The strings are read once here and held in the map, so the fallbacks keep the values seen
     * when the service was created.
     */
    public HOKWebMultiLanguageService() {
        super();
        mDefaultConfig.put(
                "loadErrorMsg",
                UIUtil.getString(R.string.weg_web_page_loading_error)
        );
        mDefaultConfig.put(
                "noConnectionMsg",
                UIUtil.getString(R.string.weg_web_no_internet)
        );
        mDefaultConfig.put(
                "retryTxt",
                UIUtil.getString(R.string.weg_web_retry)
        );
        mDefaultConfig.put(
                "loadingTxt",
                UIUtil.getString(R.string.weg_web_loading)
        );
    }

    @Override
    public String getValue(IWebView webView, String path) {
        String value = super.getValue(webView, path);
        // A null or empty value from the superclass counts as missing; a path not in the map gives
        // null.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return mDefaultConfig.get(path);
    }
}
