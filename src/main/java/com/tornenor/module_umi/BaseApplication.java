package com.tornenor.module_umi;

import android.app.Application;
import android.content.Context;

import updatelog.AppLoggers;
import updatelog.ccs;

/**
 * The launcher's Application: keeps the application context for module_umi and connects the
 * settings client before the subclasses read their settings.
 */
public class BaseApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        BQConfig config = BQConfig.getInstance();
        ccs.init(config.BqHost, config.BqPort);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseApplication onCreate, bq id {}", ccs.get_bq_id());
    }
}
