/*
 * Service contract that receives InitParams through init and returns them through getInitParams.
 * It also reports the debug, useX5 and multi-process flags, the SDK version strings, and the
 * inner-log switch.
 */
package com.tencent.weg.web.api.service;

import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.startup.InitParams;

public interface WebConfigService extends IWebService {

    /// region SDK基础信息
    public void init(InitParams initParams);

    public InitParams getInitParams();

    public boolean isDebug();
    public boolean useX5();

    public boolean useMultiProcess();

    public String getSdkVersionCode();

    public String getSdkVersionName();
    //endregion

    //region SDK内部日志打印控制
    public void enableInnerLog(boolean enable);

    public boolean isEnableInnerLog();
    //endregion

}
