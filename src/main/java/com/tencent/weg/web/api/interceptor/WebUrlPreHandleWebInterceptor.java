package com.tencent.weg.web.api.interceptor;

import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;

/**
 * URL 预处理
 */
public interface WebUrlPreHandleWebInterceptor extends IWebInterceptor {
    /**
     * 预处理网页URL
     *
     * @param preHandleUrl 启动URL
     */
    String preHandle(String preHandleUrl);

}
