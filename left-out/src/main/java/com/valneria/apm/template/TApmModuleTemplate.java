/*
 * Base class for a monitoring module. It holds the module's name, app id, configuration strategy,
 * status reporter, session state and device helper, and gives every reporting hook a default.
 * Subclasses must implement context setup, open id, level marks, debug mode and error messages;
 * every other hook does nothing or returns 0 until overridden, so a module supports only what it
 * overrides. The constructor also builds four named message observers that subclasses reach
 * through the protected fields. setContext must run before addLifeCycleCallbacks, which reads the
 * stored context.
 */
package com.valneria.apm.template;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.valneria.apm.messageobserver.GeneralObserver;
import com.valneria.apm.messageobserver.IMessageObserver;
import com.valneria.apm.portal.SessionState;
import com.valneria.apm.reporter.TDMReportExecStatusHelper;
import com.valneria.apm.utils.ApplicationProvider;
import com.valneria.apm.utils.DeviceInfoHelper;

import java.util.Map;

public abstract class TApmModuleTemplate {

    public TApmModuleTemplate(String moduleName, String appId, CCStrategyTemplate CCStrategyTemplate,
                              TDMReportExecStatusHelper tdmReportExecStatusHelper, SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        mModuleName = moduleName;
        mAppId = appId;
        mCCStrategyTemplate = CCStrategyTemplate;
        mTdmReporterExecStatusHelper = tdmReportExecStatusHelper;
        mSessionState = sessionState;
        mDeviceInfoHelper = deviceInfoHelper;

        // Each observer is named for the action it carries; the second argument is the same for
        // all four.
        mMarkLevelActionObserver = new GeneralObserver("TApmOnMarkLevelLoad", true);
        mSetQualityActionObserver = new GeneralObserver("TApmOnSetQuality", true);
        mLogActionObserver = new GeneralObserver("TApmOnLog", true);
        mFpsActionObserver = new GeneralObserver("TApmOnFpsNotify", true);
    }

    public String getModuleName() {
        return mModuleName;
    }

    public CCStrategyTemplate getCCStrategy() {
        return mCCStrategyTemplate;
    }

    abstract public int initContext(String appId, String gameVersion, boolean needLoadConfig);

    public abstract void setOpenId(String openId);

    public void setServerInfo(String server, String port){}

    public void addCustomParamsInGame(String s){}

    public void addCustomParamsInGame(Map<String, String> attrs){}

    public void syncServerTime(long serverTime){}

    public void setQulaity(int imageQuality, int onlineRange){}

    public void setEngineMetaInfo(
            int platform, String engine, int engineGraphicsApi, String engineGraphicsName, String vendor,
            String veresion, int horizontalAxis, int verticalAxis, int majorResolution, int screenDirection)
    {}

    public void beginTag(String tagName)
    {}

    public void endTag()
    {}

    public void beginExtTag(String tagName) {
    }

    public void endExtTag(String tagName) {
    }

    public void enablePostEventFunc(){}

    public void postEvent(String eventName, String eventValue){}

    public void postEvent(String eventName, Map<String, String> attrs){}

    public void postCoordinates(float fm_x, float fm_y, float fm_z, float value_pitch, float value_yaw, float value_roll)
    {}

    public void postDyeingEvent(int type, String status){}

    public void addCustomParamsInStepEvent(String eventCategory, String key){}

    public void addCustomParamsInStepEvent(String eventCategory, Map<String, String> attrs){}

    public abstract void markLevelFin();

    public abstract void markLevelLoad(String levelName);

    public void markLevelLoadCompleted(){}

    public void setTargetFramerate(int targetFrameRate)
    {}

    public void ScanWifiInfo(){}

    public void saveFps(float averageFPS, int totalFrames, int junkFrames, int heavyJunkFrames,
                        int fpsMin, int fpsValue, int fpsTarget, int levelTime, int pageIndex,
                        int pageIndexType, String extraStr)
    {}

    public void saveGpuInfo(String gpuInfo){}

    public void setDefinedDeviceClass(int deviceClass){}

    abstract public String getErrorMsg(int errorCode);

    /**
     * The default ignores the call; isManualCancel and isLinked take on meaning only in an
     * override.
     */
    public void postStepEvent(String eventCategory, int stepId, int stepStatus, int stepCode, String msg, String extDefinedKey,  boolean isManualCancel, boolean isLinked){}

    /**
     * These three checks default to 0 for modules that do not implement them, so callers get 0
     * rather than an error.
     */
    public int checkDCLSByString(String mac, String deviceinfo, String ip, String gps) { return 0; }

    public int checkDCLSByQcc(String mac, String deviceinfo, String ip) { return 0; }

    public int checkDCLSByQccSync(String mac, String deviceinfo, String ip) { return 0; }

    public void postNetLatency(int latency) {}

    public void AutoEndScene(boolean state){}

    public void setContext(Context ctx){
        // Keeps the application context rather than the one passed in, so an activity handed over
        // is not kept alive by the module; a null ctx throws here.
        mContext = ctx.getApplicationContext();

    }

    /**
     * registerActivityLifecycleCallbacks exists from API level 14, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void addLifeCycleCallbacks(Application.ActivityLifecycleCallbacks activityLifecycleCallBack){
        // Uses the context stored by setContext; if no Application comes back, the callbacks are
        // quietly not registered.
        Application application = ApplicationProvider.get(mContext);
        if (application != null) {
            application.registerActivityLifecycleCallbacks(activityLifecycleCallBack);
        }
    };

    abstract public void enableDebugMode();

    public void setVersionIden(String gameVersionIden) {};

    public void detectInTimeout() { };

    /**
     * Created in the constructor, so they are non-null unless a subclass replaces them.
     */
    protected IMessageObserver mMarkLevelActionObserver;
    protected IMessageObserver mFpsActionObserver;
    protected IMessageObserver mSetQualityActionObserver;
    protected IMessageObserver mLogActionObserver;
    protected String mModuleName;                                       //模块名
    protected String mAppId;                                            //模块的appId
    protected CCStrategyTemplate mCCStrategyTemplate;                   //模块的配置项CCStrategy
    protected TDMReportExecStatusHelper mTdmReporterExecStatusHelper;   //模块的TDMReportExecStatusHelper
    protected SessionState mSessionState;                               //模块Session管理类
    protected DeviceInfoHelper mDeviceInfoHelper;                       //模块的信息获取类
    /**
     * Set only by setContext and null until it is called.
     */
    protected Context mContext;
}
