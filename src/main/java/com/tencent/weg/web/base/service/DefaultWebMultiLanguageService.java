package com.tencent.weg.web.base.service;

import android.text.TextUtils;

import com.tencent.weg.web.api.service.WebMultiLanguageService;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认的多语言实现
 */
public class DefaultWebMultiLanguageService implements WebMultiLanguageService {

    private Map<String, String> mConfig = new HashMap<>();

    @Override
    public String getValue(IWebView webView, String key) {
        // Per-page config takes precedence over the global map. The start params must carry a
        // non-null map, and the value must be a String.
        String result = webView.getStartParams().getMultiLanguageConfig().get(key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = mConfig.get(key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            // A key missing from both maps yields "", never null.
            return "";
        }
    }

    @Override
    public void init(Map<String, String> config) {
        // Replaces the global map rather than merging into it.
        mConfig = config;
    }
}
