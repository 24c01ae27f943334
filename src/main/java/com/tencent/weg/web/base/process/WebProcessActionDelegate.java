/*
 * Lets the calling process drive a service in a separate process through IWebProcessAidlInterface.
 * init binds to WebProcessService and passes InitParams in the intent; the connection callback
 * then stores the returned proxy in a static field shared by every instance. Each interface method
 * forwards to that proxy when it is set and logs and swallows RemoteException. Before the
 * connection is made or after it is lost, a method does nothing, or returns false or null. release
 * asks the remote side to release, clears the proxy and unbinds, so forwarded calls only reach the
 * other process between onServiceConnected and release.
 */
package com.tencent.weg.web.base.process;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.weg.web.api.IJSCallback;
import com.tencent.weg.web.api.IWebProcessAidlInterface;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;

import java.util.Map;

/**
 * <p>WebProcessService 的代理类，业务侧只需要调用此类即可完成操作</p>
 *
 * @see WebProcessService
 */
public class WebProcessActionDelegate extends IWebProcessAidlInterface.Stub {

    private static final String TAG = "WebProcessActionDelegate";

    /**
     * Static, so connection state is shared across all instances. It is null until
     * onServiceConnected delivers a non-null binder, and becomes null again after disconnection or
     * release.
     */
    private static IWebProcessAidlInterface mWebService;

    /**
     * Static, so unbindService in release receives the same connection object that init passed to
     * bindService.
     */
    private static final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            WebLog.d(TAG, "onServiceConnected");
            // With a null binder the proxy stays unset, so isWebProcessActive keeps reporting
            // false.
            if (binder == null) {
                WebLog.e(TAG, "onServiceDisconnected: iBinder is null.");
                return;
            }

            // asInterface wraps the binder in a proxy that marshals each call to the other
            // process.
            mWebService = IWebProcessAidlInterface.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the remote process goes away; later forwarded calls do nothing until a
            // new connection is made.
            mWebService = null;
        }
    };

    public void init(InitParams param) {
        // Without a global context there is nothing to bind from, so init returns without effect.
        Context context = UIUtil.getGlobalContext();
        if (context == null) {
            return;
        }

        // While connected, init returns early, so new InitParams passed here do not reach the
        // service.
        if (mWebService != null) {
            return;
        }

        // The InitParams travel as an intent extra and are read by WebProcessService.onBind.
        Intent intent = new Intent(context, WebProcessService.class);
        intent.putExtra(WebProcessService.KEY_INIT_PARAMS, param);
        // BIND_AUTO_CREATE starts the service if it is not running. The proxy arrives later in
        // onServiceConnected, not before this call returns, so calls made right after init are
        // dropped.
        context.bindService(
                intent,
                mConnection,
                Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
    }

    public boolean isWebProcessActive() {
        // True only between a successful onServiceConnected and the next disconnection or release.
        return mWebService != null;
    }

    @Override
    public void release() {
        try {
            // The static field is read once into a local, as in every forwarding method below.
            // This keeps the null check and the call on the same reference even if a disconnect
            // clears the field in between.
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.release();
                mWebService = null;
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "release weg web sdk failed", e);
        } finally {
            mWebService = null;
            Context context = UIUtil.getGlobalContext();
            if (context != null) {
                try {
                    // unbindService throws IllegalArgumentException when the connection is not
                    // registered, e.g. if release runs twice or before init. That case is logged
                    // and ignored.
                    context.unbindService(mConnection);
                } catch (IllegalArgumentException e) {
                    WebLog.e(TAG, "unbind web process service failed", e);
                }
            }
        }
    }

    @Override
    public void enableInnerLog(boolean enable) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.enableInnerLog(enable);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "enableInnerLog failed", e);
        }
    }

    @Override
    public void prepareWebView(int startupParams, String url) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.prepareWebView(startupParams, url);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "prepare WebView in web process failed", e);
        }
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.setWebContentsDebuggingEnabled(enabled);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "setWebContentsDebuggingEnabled failed", e);
        }
    }

    @Override
    public boolean isDebugEntryVisible(int id) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                return webService.isDebugEntryVisible(id);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "isDebugEntryVisible failed", e);
        }

        // Reached when not connected or when the remote call throws, so both cases report the
        // entry as hidden.
        return false;
    }

    @Override
    public void preCreate(PageStartupParams pageStartupParams) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.preCreate(pageStartupParams);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "pre create WebView in web process failed", e);
        }
    }

    @Override
    public void clearPreparedWebView() {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.clearPreparedWebView();
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "clearPreparedWebView failed", e);
        }
    }


    @Override
    public void sendEventToAllWebView(String eventName, String eventData) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.sendEventToAllWebView(eventName, eventData);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "sendEventToAllWebView failed", e);
        }
    }

    @Override
    public void sendEventToTargetWebView(int webId, String eventName, String eventData) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.sendEventToTargetWebView(webId, eventName, eventData);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "sendEventToTargetWebView failed", e);
        }
    }

    @Override
    public void setMultiLanguageConfig(Map payload) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.setMultiLanguageConfig(payload);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "setMultiLanguageConfig failed", e);
        }
    }

    @Override
    public void injectData(String data) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.injectData(data);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "injectData failed", e);
        }
    }

    @Override
    public void toggleDebugEntryVisible(int ext, boolean visible) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.toggleDebugEntryVisible(ext, visible);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "reload failed", e);
        }
    }

    @Override
    public void loadUrl(int ext, String url) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.loadUrl(ext, url);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "reload failed", e);
        }
    }

    @Override
    public void reload(int ext) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.reload(ext);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "reload failed", e);
        }
    }

    @Override
    public void closePage(int ext) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                webService.closePage(ext);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "reload failed", e);
        }
    }

    @Override
    public void executeJavaScript(int webId, String script, IJSCallback callback) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                // The callback object is passed across to the other process along with the script.
                webService.executeJavaScript(webId, script, callback);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "executeJavaScript failed", e);
        }
    }

    @Override
    public Bitmap getScreenshot(int webId) {
        try {
            IWebProcessAidlInterface webService = mWebService;
            if (webService != null) {
                return webService.getScreenshot(webId);
            }
        } catch (RemoteException e) {
            WebLog.e(TAG, "getScreenshot failed", e);
        }
        // Null both when not connected and when the remote call throws RemoteException.
        return null;
    }


}
