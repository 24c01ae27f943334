/*
 * Default URL pre-handling hook that returns each URL unchanged, so no rewriting happens here.
 */
package com.tencent.weg.web.base.interceptor;

import com.tencent.weg.web.api.interceptor.WebUrlPreHandleWebInterceptor;

public class DefaultWebUrlPreHandleInterceptor implements WebUrlPreHandleWebInterceptor {
    @Override
    public String preHandle(String url) {
        return url;
    }
}
