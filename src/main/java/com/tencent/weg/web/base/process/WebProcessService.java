/*
 * Hosts the binder that the other process reaches through WebProcessActionDelegate. On creation it
 * binds back to MainProcessService, so code in this process can report through getMainService.
 * onBind runs SDK initialisation from the InitParams carried in the binding intent before handing
 * out the binder. onCreate also arranges for any uncaught exception, on the main thread or on
 * another thread, to be logged and then end the process.
 */
package com.tencent.weg.web.base.process;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.IMainProcessAidlInterface;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.base.WEGWebSDK;

/**
 * 该 Service 运行在 web 进程
 *
 * @see WebProcessActionDelegate
 */
public class WebProcessService extends Service {

    public static final String KEY_INIT_PARAMS = "InitParams";

    private static final String TAG = "WebProcessService";

    /**
     * Static, so getMainService can be read anywhere in this process. It is null until the binding
     * made in onCreate connects, and again after that binding drops.
     */
    private static IMainProcessAidlInterface mMainService;

    private static final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            WebLog.d(TAG, "onServiceConnected");
            mMainService = IMainProcessAidlInterface.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMainService = null;
            WebLog.d(TAG, "onServiceDisconnected");
        }
    };

    private final WebViewActionDelegate mWebViewActionDelegate = new WebViewActionDelegate();
    private boolean isDebug = false;

    @Nullable
    public static IMainProcessAidlInterface getMainService() {
        return mMainService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A missing extra skips initialisation but still returns the binder. Any Throwable from
        // doInit is logged rather than failing the bind, and isDebug is set before doInit runs.
        InitParams initParams = intent.getParcelableExtra(KEY_INIT_PARAMS);
        if (initParams != null) {
            try {
                isDebug = initParams.isDebuggable();
                WEGWebSDK.doInit(initParams);
            } catch (Throwable e) {
                WebLog.e(TAG, "doInit error", e);
            }
        }

        return mWebViewActionDelegate;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        WebLog.d(TAG, "onCreate");
        // Set before anything else here so later code in this process can reach a context through
        // UIUtil.
        UIUtil.setGlobalContext(this);
        bindService(
                new Intent(this, MainProcessService.class),
                mConnection,
                Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);

        Handler handler = new Handler(getMainLooper());
        // The posted runnable calls Looper.loop from inside a main-thread message. Every later
        // main-thread message then runs within this try, so a throw lands in the catch instead of
        // ending the thread.
        handler.post(() -> {
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    String exceptionMsg = e.getMessage();
                    WebLog.e(TAG, "主线程异常：" + exceptionMsg, e);
                    if (isDebug) {
                        Log.e(TAG, "主线程异常：" + exceptionMsg, e);
                    }

                    // After logging, the thread waits one second and then kills its own process.
                    // If the sleep is interrupted, the while loop re-enters Looper.loop.
                    try {
                        Thread.sleep(1000);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } catch (InterruptedException interruptedException) {
                        // ignore
                    }
                }
            }
        });

        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            String exceptionMsg = e.getMessage();
            // Exceptions from other threads are handed to the main thread, which logs them, waits
            // one second and kills the process.
            new Handler(Looper.getMainLooper()).post(() -> {
                WebLog.e(TAG, "子线程异常：" + exceptionMsg, e);
                if (isDebug) {
                    Log.e(TAG, "子线程异常：" + exceptionMsg, e);
                }

                try {
                    Thread.sleep(1000);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } catch (InterruptedException interruptedException) {
                    // ignore
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        // Releases the binding to MainProcessService made in onCreate.
        unbindService(mConnection);
        super.onDestroy();
    }

}
