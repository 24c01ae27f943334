package com.tornenor.module_umi;

import android.app.Application;
import android.content.Context;

import com.tornenor.module_umi.HeapDump.HeapDump;
import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Tasks.TaskFactory;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.DevicePerformanceClassifier;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.MediaPlayerPreloader;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashBgPreloader;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.VideoPosterExtractor;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.VideoPreloader;
import com.tornenor.module_umi.Utils.TimeUtils;

import updatelog.AppLoggers;
import updatelog.ccs;

/**
 * The launcher's Application: keeps the application context for module_umi, connects the settings
 * client before the subclasses read their settings, and starts the launcher's early work (unzip
 * check, device classification, splash preloads, heap dump watch) before the activity needs it.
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
        TimeUtils.getInstance().recordAppStartTime();
        super.onCreate();
        appContext = this;
        BQConfig config = BQConfig.getInstance();
        ccs.init(config.BqHost, config.BqPort);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseApplication onCreate, bq id {}", ccs.get_bq_id());

        TaskFactory.scheduleUnzipCheck();
        DevicePerformanceClassifier.getClassification(this);
        MediaPlayerPreloader.initThread();
        VideoPreloader.preloadAsync(this, () -> MediaPlayerPreloader.preloadAsync(this));
        SplashBgPreloader.preloadAsync(this);
        VideoPosterExtractor.extractAsync(this);
        HeapDump.init(this);
        ReportHelper.getInstance().report("UMI_App_Start");
    }
}
