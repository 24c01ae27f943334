/*
 * Android service for bound clients: onCreate stores the service as the SDK's global context, and
 * each onBind returns a new OfflinePackageServiceDelegate as the client's Binder.
 */
package com.tencent.weg.web.offlinepackage.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;

/**
 * 离线包Service
 * 向绑定方提供离线包管理接口
 */
public class OfflinePackageService extends Service {


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new OfflinePackageServiceDelegate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OfflinePackageSDK.globalContext = this;
    }
}
