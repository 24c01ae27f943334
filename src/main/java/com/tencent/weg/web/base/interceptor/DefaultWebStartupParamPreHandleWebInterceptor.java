/*
 * Default startup-parameter hook: preHandle does nothing, so the parameters reach startup exactly
 * as the caller built them.
 */
package com.tencent.weg.web.base.interceptor;

import com.tencent.weg.web.api.interceptor.WebStartupParamPreHandleWebInterceptor;
import com.tencent.weg.web.api.startup.AbsStartupParams;

public class DefaultWebStartupParamPreHandleWebInterceptor implements WebStartupParamPreHandleWebInterceptor {
    @Override
    public void preHandle(AbsStartupParams absStartupParams) {
    }
}
