/*
 * Holds the init parameters and an inner-log switch, and derives configuration answers from them.
 * Before init the defaults are: not debug, multi-process on and X5 off. init overwrites the log
 * switch with the params' console setting, so an earlier enableInnerLog call does not survive
 * init.
 */
package com.tencent.weg.web.base.service;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.startup.InitParams;

/**
 * Web 配置服务
 */
public class DefaultWebConfigService implements WebConfigService {

    private boolean enableInnerLog = false;
    private InitParams mInitParams;

    @Override
    public void enableInnerLog(boolean enable) {
        this.enableInnerLog = enable;
    }

    @Override
    public InitParams getInitParams() {
        return mInitParams;
    }

    @Override
    public String getSdkVersionCode() {
        return "2.2";
    }

    @Override
    public String getSdkVersionName() {
        return "2.2.20260812131";
    }


    @Override
    public void init(InitParams mInitParams) {
        this.mInitParams = mInitParams;
        this.enableInnerLog = mInitParams.isEnableLogConsole();
    }

    @Override
    public boolean isDebug() {
        return mInitParams == null ? false : mInitParams.isDebuggable();
    }

    @Override
    public boolean isEnableInnerLog() {
        // Also true in debug mode; the debug check goes through the WebConfigService registered
        // with WebServiceManager, not directly through this instance's fields.
        return enableInnerLog || WebServiceManager.get(WebConfigService.class).isDebug();
    }


    @Override
    public boolean useMultiProcess() {
        return mInitParams == null || mInitParams.isUseMultiProcess();
    }

    @Override
    public boolean useX5() {
        return mInitParams != null && mInitParams.isUseX5();
    }
}
