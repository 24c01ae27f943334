package com.tencent.weg.web.api.interceptor;

import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.startup.AbsStartupParams;

/**
 * WEB 启动参数预处理
 */
public interface WebStartupParamPreHandleWebInterceptor extends IWebInterceptor {

    /**
     * 预处理网页启动参数
     *
     * @param startupParams 启动参数
     */
    void preHandle(AbsStartupParams startupParams);

}
