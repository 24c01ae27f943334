/*
 * Implements the offline package service so that it works in any process. Inside the offline
 * package process each call goes straight to OfflinePackageManager or OfflinePackageConfigManager;
 * in any other process it is forwarded to a bound service binder. init binds at most once, guarded
 * by mIsInit, and the ServiceConnection stores the proxy, hands it the logger, then drains the
 * queued runnables. Query methods return a fallback (false, "", an empty list or null) when
 * uninitialised, unbound or on RemoteException, while setters defer their work through
 * runWhenConnected so calls made before binding completes are not dropped. Every field is static,
 * so all instances share one binding and one queue.
 */
package com.tencent.weg.web.offlinepackage.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.weg.web.offlinepackage.IOfflinePackageLogger;
import com.tencent.weg.web.offlinepackage.IOfflinePackageService;
import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.api.ILogger;
import com.tencent.weg.web.offlinepackage.entities.OfflinePackageResponse;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;
import com.tencent.weg.web.offlinepackage.util.OfflinePackageLog;
import com.tencent.weg.web.offlinepackage.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OfflinePackageServiceDelegate extends IOfflinePackageService.Stub {

    private static final String TAG = "OPServiceDelegate";

    /**
     * Logger given to init, kept because the remote service only receives it later in
     * onServiceConnected; it is set only outside the offline package process.
     */
    private static IOfflinePackageLogger mLogger;

    /**
     * Binder proxy, null until connected and again after a disconnect or unbind. Each caller
     * copies it to a local before use, because the connection callback can null this field between
     * the null check and the call.
     */
    private static IOfflinePackageService mOfflinePackageService;

    /**
     * Holds setter work that arrived before a connection. It also serves as the lock that makes
     * the proxy hand-off and the queue draining atomic with runWhenConnected.
     */
    private static final ArrayList<Runnable> mReadyRunnable = new ArrayList<>();

    /**
     * True from init until unbindIfInit. Query methods check it first, and init's compareAndSet
     * means a second init is a no-op until release resets it.
     */
    private static final AtomicBoolean mIsInit = new AtomicBoolean(false);


    private final static ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Assigning the proxy and draining under the same lock as runWhenConnected means a
            // concurrent setter either sees the proxy and runs at once, or is queued before the
            // drain. Either way it runs once.
            synchronized (mReadyRunnable) {
                mOfflinePackageService = IOfflinePackageService.Stub.asInterface(iBinder);
                try {
                    // Runs before the queued runnables, so the remote side has its logger before
                    // it receives any config. If it throws, the loop and the clear are skipped.
                    mOfflinePackageService.init(mLogger);
                    for (Runnable runnable : mReadyRunnable) {
                        runnable.run();
                    }
                    mReadyRunnable.clear();
                } catch (RemoteException e) {
                    Log.e(TAG, "init offline package service failed", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the proxy is cleared and mIsInit stays true. Queries then return their
            // fallbacks, and setters queue until the next onServiceConnected.
            mOfflinePackageService = null;
        }
    };

    @Override
    public boolean cleanAllPackage() {
        // Same shape as every query below: not initialised gives the fallback, then the local path
        // in the offline process, then the remote proxy, and the fallback again if it is unbound
        // or throws.
        if (!mIsInit.get()) return false;
        if (Util.isInOfflinePackageProcess()){
            return OfflinePackageManager.cleanAllPackage();
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service != null){
                try {
                    return service.cleanAllPackage();
                } catch (RemoteException e) {
                    OfflinePackageLog.e(TAG, "cleanAllOfflinePackage failed, cause="+e.getMessage());
                }
            }
        }
        return false;
    }

    @Override
    public boolean cleanPackage(String packageName) {
        if (!mIsInit.get()) return false;
        if (Util.isInOfflinePackageProcess()){
            return OfflinePackageManager.cleanPackage(packageName);
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service != null){
                try {
                    return service.cleanPackage(packageName);
                } catch (RemoteException e) {
                    OfflinePackageLog.e(TAG, "cleanPackage "+packageName+" failed, cause="+e.getMessage());
                }
            }
        }
        return false;
    }

    @Override
    public String getConfig() {
        // Config fallback is an empty string, not null, when uninitialised, unbound or on
        // RemoteException.
        if (!mIsInit.get()) return "";
        if (Util.isInOfflinePackageProcess()) {
            return OfflinePackageConfigManager.getOriginConfig();
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service != null){
                try {
                    return service.getConfig();
                } catch (RemoteException e) {
                    OfflinePackageLog.e(TAG, "getConfig failed, cause="+e.getMessage());
                }
            }
        }
        return "";
    }

    @Override
    public List<PackageInfo> getPackageList() {
        // Returns a new empty list in each fallback case rather than null.
        if (!mIsInit.get()) return new ArrayList<>();
        if (Util.isInOfflinePackageProcess()){
            return OfflinePackageManager.getPackageList();
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service != null) {
                try {
                    return service.getPackageList();
                } catch (RemoteException e) {
                    OfflinePackageLog.e(TAG, "get package list failed, cause="+e.getMessage());
                }
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void init(IOfflinePackageLogger logger) {
        // Only the first call gets past this, so repeated init calls neither bind twice nor
        // replace the logger.
        if (mIsInit.compareAndSet(false, true)){
            if (Util.isInOfflinePackageProcess()){
                // In-process path: the logger goes straight to the manager and no binding is made.
                OfflinePackageManager.init(logger);
            }else {
                mLogger = logger;
                OfflinePackageLog.init(ILogger.fromRemote(logger));
                Intent intent = new Intent(OfflinePackageSDK.globalContext, OfflinePackageService.class);
                // BIND_AUTO_CREATE starts the service if it is not running. The proxy arrives
                // asynchronously in mConnection, so queries made right after init may still return
                // fallbacks.
                OfflinePackageSDK.globalContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        }
    }

    @Override
    public boolean isEnable() {
        if (!mIsInit.get()) return false;
        if (Util.isInOfflinePackageProcess()){
            return OfflinePackageManager.isEnable();
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service != null) {
                try {
                    return service.isEnable();
                } catch (RemoteException e) {
                    OfflinePackageLog.e(TAG, "get isEnable failed, cause="+e.getMessage());
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPackageExist(String packageName) {
        if (!mIsInit.get()) return false;
        if (Util.isInOfflinePackageProcess()){
            return OfflinePackageManager.isPackageExist(packageName);
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            // Unlike the methods above, a RemoteException here is swallowed without a log and read
            // as "not present".
            if (service == null) return false;
            try {
                return service.isPackageExist(packageName);
            } catch (RemoteException ignored) {}
        }
        return false;
    }

    @Override
    public void preloadPackage(String packageName) {
        if (!mIsInit.get()) return;
        if (Util.isInOfflinePackageProcess()){
            OfflinePackageManager.preloadPackage(packageName);
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service == null) return;
            try {
                service.preloadPackage(packageName);
            } catch (RemoteException ignored) {}
        }
    }

    @Override
    public void release() {
        if (Util.isInOfflinePackageProcess()) {
            // In the offline package process, release ends that whole process, so nothing after
            // this runs there.
            Process.killProcess(Process.myPid());
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service == null) {
                // Without a live proxy it still unbinds, which resets mIsInit so a later init can
                // bind again.
                unbindIfInit();
                return;
            }
            try {
                service.release();
            } catch (RemoteException ignored) {} finally {
                // The finally clause unbinds whether or not the remote release throws.
                unbindIfInit();
            }
        }
    }

    /** Runs at once when connected, otherwise queues in mReadyRunnable for the next connection. */
    private static void runWhenConnected(Runnable runnable) {
        synchronized (mReadyRunnable) {
            if (mOfflinePackageService != null){
                runnable.run();
            }else {
                mReadyRunnable.add(runnable);
            }
        }
    }

    private static void unbindIfInit() {
        // getAndSet makes unbindService run once per successful init, and clears the flag so init
        // can bind again.
        if (mIsInit.getAndSet(false)) {
            OfflinePackageSDK.globalContext.unbindService(mConnection);
            mOfflinePackageService = null;
        }
    }

    @Override
    public void setConfig(String config) {
        // Setters skip the mIsInit check; outside the offline process their runnable stays queued
        // until a connection arrives.
        if (Util.isInOfflinePackageProcess()){
            OfflinePackageManager.setConfig(config);
        }else {
            Runnable runnable = ()->{
                // The field is re-read inside the runnable because it may run much later from
                // onServiceConnected, and the proxy may be null again by then.
                IOfflinePackageService service = mOfflinePackageService;
                if (service != null){
                    try {
                        service.setConfig(config);
                    } catch (RemoteException e) {
                        OfflinePackageLog.e(TAG, "setConfig failed, config="+config+ " cause="+e.getMessage());
                    }
                }
            };
            runWhenConnected(runnable);
        }
    }

    @Override
    public void setEnable(boolean enable) {
        if (Util.isInOfflinePackageProcess()){
            OfflinePackageManager.setEnable(enable);
        }else {
            Runnable runnable = ()->{
                IOfflinePackageService service = mOfflinePackageService;
                if (service != null){
                    try {
                        service.setEnable(enable);
                    } catch (RemoteException e) {
                        OfflinePackageLog.e(TAG, "setGlobalEnable failed, cause="+e.getMessage());
                    }
                }
            };
            runWhenConnected(runnable);
        }
    }

    @Override
    public void setPackageEnable(String packageName, boolean enable) {
        if (Util.isInOfflinePackageProcess()){
            OfflinePackageManager.setPackageEnable(packageName, enable);
        }else {
            Runnable runnable = ()->{
                IOfflinePackageService service = mOfflinePackageService;
                if (service != null){
                    try {
                        service.setPackageEnable(packageName, enable);
                    } catch (RemoteException e) {
                        OfflinePackageLog.e(TAG, "setPackageEnable failed, packageName="+packageName+ " enable="+enable+ " cause="+e.getMessage());
                    }
                }
            };
            runWhenConnected(runnable);
        }
    }

    @Override
    public void setUseOptimizedCache(boolean enable) {
        if (Util.isInOfflinePackageProcess()) {
            OfflinePackageManager.setUseOptimizedCache(enable);
        }else {
            Runnable runnable = ()->{
                IOfflinePackageService service = mOfflinePackageService;
                if (service != null){
                    try {
                        service.setUseOptimizedCache(enable);
                    } catch (RemoteException e) {
                        OfflinePackageLog.e(TAG, "setUseOptimizedCache failed, cause="+e.getMessage());
                    }
                }
            };
            runWhenConnected(runnable);
        }
    }

    @Override
    public void tryDownloadPackage(String packageName) {
        if (!mIsInit.get()) return;
        if (Util.isInOfflinePackageProcess()){
            OfflinePackageManager.tryDownloadPackage(packageName);
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service == null) return;
            try {
                service.tryDownloadPackage(packageName);
            } catch (RemoteException ignored) {}
        }
    }

    @Override
    public OfflinePackageResponse tryGetResource(String packageName, String resourceKey, String firstLoadHtml) {
        // Null is the fallback for no resource, uninitialised or unbound alike.
        if (!mIsInit.get()) return null;
        if (Util.isInOfflinePackageProcess()){
            return OfflinePackageManager.tryGetResource(packageName, resourceKey, firstLoadHtml);
        }else {
            IOfflinePackageService service = mOfflinePackageService;
            if (service == null) return null;
            try {
                return service.tryGetResource(packageName, resourceKey, firstLoadHtml);
            } catch (RemoteException ignored) {}
        }
        return null;
    }
}
