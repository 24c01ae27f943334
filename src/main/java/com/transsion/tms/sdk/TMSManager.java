/*
 * Connects the app to a system service that answers a fixed action intent, over an AIDL binder,
 * and forwards calls to it once connected. connect stores the listener and posts message 1 or 2 to
 * a background HandlerThread, chosen by whether the active network is validated. Message 1 posts
 * the package name and manifest auth code as JSON to an online check and turns the returned code
 * into message 2; message 2 binds the service with that value. ServiceLink stores the binder,
 * registers the saved callback, reports onConnected or onServerBindFail, then installs
 * ActivityTracker, which reports whether any activity is started. The remote wrappers act only
 * when connectionState is 1 and server is non-null.
 */
package com.transsion.tms.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.tms.sdk.aidl.ITMSCallback;
import com.transsion.tms.sdk.aidl.ITMSServer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class TMSManager {
    /**
     * Created lazily by getInstance; once set, the outer null check skips the lock entirely.
     */
    public static TMSManager instance = null;
    public Application application;
    public TMSConnectionListener connectionListener;

    /**
     * Keeps the application context, which outlives any activity; the tracker is built here but is
     * registered only when the service connects.
     */
    public TMSManager(Context context) {
        application = (Application)context.getApplicationContext();
        lifecycleCallbacks = new ActivityTracker();
    }

    /**
     * SDK 提供初始化接口类，APP使用接口类之前需要实现使用接口的功能
     */
    public static TMSManager getInstance(Context context) {
        // The second check inside the lock stops two threads that both saw null from each creating
        // a manager; later calls with another context get the first instance unchanged.
        if (instance == null) {
            synchronized (TMSManager.class) {
                if (instance == null) {
                    instance = new TMSManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Binder proxy set in onServiceConnected and cleared by disconnect and onServiceDisconnected;
     * every remote call tests it for null first.
     */
    public ITMSServer server = null;

    /**
     * Stored only by registration paths that reach the server; onServiceConnected passes it to
     * registerCallbackSync again with each new binder.
     */
    public ITMSCallback callback;
    public ServiceLink serviceConnection = new ServiceLink();

    /**
     * Becomes 1 only after the server reports isInitialized; reset to 0 by disconnect and
     * onServiceDisconnected.
     */
    public int connectionState = 0;
    /**
     * Only read and cleared in this class; when true at connect time, it is cleared before
     * releaseResources so that call is made once.
     */
    public boolean pendingForeground = false;
    /**
     * Created by initHandler; connect posts all its work here instead of running it on the
     * caller's thread.
     */
    public Handler handler = null;

    //guid 校验接口开关,生产环境是false,预生产环境是true
    public boolean preRelease = false;

    /**
     * Registered on the application only while a binder exists, so foreground reports stop after a
     * disconnect.
     */
    public ActivityTracker lifecycleCallbacks;

    /**
     * Returns true only when the active network carries the validated capability, meaning the
     * system confirmed working internet. Below API 23, or with no active network, it returns
     * false, which makes connect skip the online check.
     */
    public static boolean isInternetAvailable(Context context) {
        boolean isConnected = false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                if (nc != null) {
                    isConnected = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            }
        }
        return isConnected;
    }

    /**
     * 检查GUID
     */
    public final void checkGuid() {
        // Resolving the service first means a device without it reports failure to the listener at
        // once and makes no network request.
        Intent serviceIntent = new Intent("com.transsion.tms.sdk.TMS_SERVER");
        ComponentName service = resolveServiceName(serviceIntent);
        if (null != service) {
            // The HTTP call blocks, so it runs on a fresh thread; its result is sent back to the
            // handler as message 2.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String domestic_url_Prepare = "https://developer-pre.vendor.example/api/teop/checkGuid";
                    String domestic_url = "https://developer.vendor.example/api/teop/checkGuid";
                    OkHttpClient client = new OkHttpClient();
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    // Body built by string concatenation; a missing auth code appears as the text
                    // null inside the guid field.
                    RequestBody body = RequestBody.create(JSON, "{\"packageName\":\"" + application.getPackageName() + "\",\"guid\":\"" + readAuthCode() + "\"}");
                    Request request = new Request.Builder().url(domestic_url).post(body).build();
                    // preRelease switches the request to the pre-release endpoint and also copies
                    // the body into a buffer, reading it back in the body's charset, which
                    // defaults to UTF-8.
                    if (preRelease) {
                        request = new Request.Builder().url(domestic_url_Prepare).post(body).build();
                        if (body != null) {
                            Buffer buffer = new Buffer();
                            try {
                                body.writeTo(buffer);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Charset charset = Charset.forName("UTF-8");
                            MediaType contentType = body.contentType();
                            if (contentType != null) {
                                charset = contentType.charset(Charset.forName("UTF-8"));
                            }
                            String paramsStr = buffer.readString(charset);
                        }
                    }
                    try {
                        Response response = client.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            // A non-success HTTP status still binds, with a null guid. IOException
                            // or JSONException reports a bind failure to the listener without
                            // binding.
                            bindServer(readAuthCode(), null);
                        } else {
                            // The code field of the JSON reply becomes msg.obj, so bindServer
                            // later receives it as guid; a reply without that field throws
                            // JSONException and lands in the catch.
                            String res = response.body().string();
                            JSONObject result = new JSONObject(res);
                            Message message = new Message();
                            message.what = 2;
                            message.obj = result.get("code");
                            handler.sendMessage(message);
                        }
                        response.close();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        if (connectionListener != null) {
                            connectionListener.onServerBindFail();
                        }
                    }
                }
            }).start();
        } else {
            if (connectionListener != null) {
                connectionListener.onServerBindFail();
            }
        }
    }

    /**
     * Requests a bind to the resolved service, passing the auth code and package name as intent
     * extras and again in a bundle, plus guid as the checkGuid string. Example: guid null is sent
     * as the text "null", guid 200 as "200". Every false return first reports onServerBindFail to
     * the listener.
     */
    public final boolean bindServer(String authCode, Object guid) {
        if (TextUtils.isEmpty(authCode)) {
            Log.e("Tran_TMSManager", "App authority value is null!!!");
            if (connectionListener != null) {
                connectionListener.onServerBindFail();
            }
            return false;
        }
        Intent serviceIntent = new Intent("com.transsion.tms.sdk.TMS_SERVER");

        ComponentName service = resolveServiceName(serviceIntent);
        if (null != service) {
            Intent intent = new Intent(serviceIntent);
            intent.putExtra("com.transsion.tms.sdk.AUTH_CODE", authCode);
            intent.putExtra("package", application.getPackageName());

            Bundle bundle = new Bundle();
            bundle.putString("com.transsion.tms.sdk.AUTH_CODE", authCode);
            bundle.putString("package", application.getPackageName());
            bundle.putString("checkGuid", String.valueOf(guid));
            intent.putExtras(bundle);
            // Setting the component makes the intent explicit, which bindService requires on
            // Android 5.0 and later.
            intent.setComponent(service);
            try {
                // True only means the bind was requested. Success is reported later from
                // onServiceConnected. When bindService returns false, the listener is told the
                // bind failed.
                if (application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("Tran_TMSManager", "Filed to bind service: " + service);
            }
        }
        if (connectionListener != null) {
            connectionListener.onServerBindFail();
        }
        return false;
    }

    /**
     * Reads the AUTH_CODE meta-data entry from the app's own manifest and converts it with
     * toString, so a numeric entry becomes its digits. Returns null when the entry or the whole
     * meta-data bundle is missing, which bindServer treats as failure.
     */
    public final String readAuthCode() {
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                Object authorities = bundle.get("com.transsion.tms.sdk.AUTH_CODE");
                if (authorities != null) {
                    return authorities.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void initHandler() {
        // The early return keeps a single thread and handler across repeated connect calls.
        if (handler != null) {
            return;
        }
        // Messages run in order on this one thread, so a bind posted by checkGuid never overlaps
        // another handler task.
        HandlerThread handlerThread = new HandlerThread("TMSHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1: check the GUID online, 2: bind the server directly
                if (msg.what == 1) {
                    checkGuid();
                } else if (msg.what == 2) {
                    bindServer(readAuthCode(), msg.obj);
                }
            }
        };

    }


    /**
     * SDK 连接服务端接口
     * @param listener 连接成功和断开连接是的回调接口
     */
    public boolean connect(TMSConnectionListener listener) {
        // Stored before any work is posted, because every later failure path reports through this
        // listener.
        connectionListener = listener;
        initHandler();
        // Without validated internet the online check is skipped; message 2 sent empty has a null
        // obj, so bindServer sends guid as "null".
        if (isInternetAvailable(application)) {
            handler.sendEmptyMessageDelayed(1, 100);
        } else {
            handler.sendEmptyMessageDelayed(2, 100);
        }
        // Always true; the real outcome arrives later through the listener.
        return true;
    }

    /**
     * Returns the first service matching the intent as an explicit component, or null when none
     * matches.
     */
    public final ComponentName resolveServiceName(Intent serviceIntent) {

        int queryFlag = 0;
        // From API 24 the query is limited to system apps, so an ordinary app declaring the same
        // action is ignored; older releases use flag 0 and accept any match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            queryFlag = PackageManager.MATCH_SYSTEM_ONLY;
        }
        List<ResolveInfo> services = application.getPackageManager()
                .queryIntentServices(serviceIntent, queryFlag);
        if (services != null && services.size() > 0) {
            return new ComponentName(services.get(0).serviceInfo.packageName,
                    services.get(0).serviceInfo.name);
        }
        Log.e("Tran_TMSManager", "Not found TMS Server!!!");
        return null;
    }

    /**
     * 检测SDK支持功能
     * @return true SDK支持请手
     */
    public boolean remoteCheckState() {
        // False covers not connected, a RemoteException and an unsupported answer alike, so
        // callers cannot tell these apart.
        if (connectionState == 1 && server != null) {
            try {
                return server.isSupported();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Check the backend service of the device
     *
     * @param wifiMode mobile and wifi mode
     * @param category product category
     * @return true  检测成功，false 检测失败或者没找到后台服务.
     */
    public boolean remoteCheck(boolean wifiMode, String category) {
        // Same guard and false fallback as remoteCheckState; both arguments go straight to
        // applySetting.
        if (connectionState == 1 && server != null) {
            try {
                return server.applySetting(wifiMode, category);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * 事故处理通知
     * @param packageName
     */
    public void remoteNotify(String packageName) {
        // Does nothing when not connected, and with no return value the caller is not told.
        if (connectionState == 1 && server != null) {
            try {
                server.clearPackage(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remotely querying the back-end service of the terminal
     *
     * @param enable true: open, false: close
     * @return true
     */
    public boolean remoteQuery(boolean enable) {
        // Forwards enable to setDebugMode, returning false when not connected or on
        // RemoteException.
        if (connectionState == 1 && server != null) {
            try {
                return server.setDebugMode(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * SDK 注册唯一回调入口
     * @param tmsCallback TMSCallback 接口类，回调接口
     * @return true
     */
    public boolean registerCallback(ITMSCallback tmsCallback) {
        // Goes through the synchronized path, so registration cannot interleave with the one made
        // in onServiceConnected.
        return registerCallbackSync(tmsCallback);
    }

    /**
     * SDK 注册唯一回调入口（内部）
     * @param tmsCallback TMSCallback 接口类，回调接口
     * @return true
     */
    public boolean registerRemoteCallback(ITMSCallback tmsCallback) {
        if (connectionState == 1 && server != null) {
            try {
                // Stored before the remote call, so it is kept for re-registration even when
                // registerCallback throws.
                this.callback = tmsCallback;
                return server.registerCallback(tmsCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 注册服务端唯一回调函数（内部）
     * @param tmsCallback TMSCallback 接口类，回调接口
     * @return true
     */
    public final synchronized boolean registerCallbackSync(ITMSCallback tmsCallback) {
        // Once connected, registration goes through registerRemoteCallback and true is returned
        // whatever the server answers.
        if (connectionState == 1) {
            registerRemoteCallback(tmsCallback);
            return true;
        }
        try {
            if (server != null) {
                // The only place connectionState moves to 1; a bound but uninitialized server
                // leaves it 0 and the method returns false.
                boolean result = server.isInitialized();
                if (result) {
                    connectionState = 1;
                    // A null callback still marks the connection ready and returns true, which
                    // lets onServiceConnected succeed before any callback was given.
                    if (tmsCallback != null){
                        this.callback = tmsCallback;
                        result = server.registerCallback(tmsCallback);

                    }
                }
                return result;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 释放SDK绑定关系
     */
    public void disconnect() {
        // Releases the binding whatever the current state; an absent binding is ignored.
        server = null;
        connectionState = 0;
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example on a second disconnect; it is caught and logged.
            application.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            Log.e("Tran_TMSManager", "Service not bound");
        }
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * Receives bind events from the system, which delivers them on the main thread.
     */
    public class ServiceLink implements ServiceConnection {
        public ServiceLink() {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            server = ITMSServer.Stub.asInterface(service);
            if (server != null) {
                // Re-registers the stored callback; its result decides whether the listener hears
                // onConnected or onServerBindFail.
                boolean status = registerCallbackSync(callback);
                if (connectionListener != null) {
                    if (status) {
                        connectionListener.onConnected();
                    } else
                        connectionListener.onServerBindFail();
                }
                // Registered only after a binder exists, so activity starts are reported only
                // while connected.
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                if (pendingForeground) {
                    try {
                        pendingForeground = false;
                        server.releaseResources();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            server = null;
            connectionState = 0;
            if (connectionListener != null) {
                connectionListener.onDisconnected();
            }
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            // Clearing the list means a reconnect starts counting started activities from empty.
            lifecycleCallbacks.startedActivities.clear();
        }
    }


    /**
     * Keeps a list of started activities and tells the server whether the app has any started.
     */
    public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        public ArrayList<Activity> startedActivities = new ArrayList<>();

        public ActivityTracker() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Added on every start, so an activity started twice is listed twice.
            startedActivities.add(activity);
            if (server != null) {
                try {
                    // Right after an add the list is never empty, so this always sends true.
                    server.setForeground(!startedActivities.isEmpty());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Iterator<Activity> it = startedActivities.iterator();
            while (it.hasNext()) {
                Activity tmpActivity = it.next();
                // Matches by class name, not identity, and removes only the first match; with two
                // instances of one class, stopping either removes the older entry.
                if (tmpActivity.getLocalClassName().equals(activity.getLocalClassName())) {
                    it.remove();
                    break;
                }
            }
            if (server != null) {
                try {
                    // Sends false only when the last listed activity has stopped.
                    server.setForeground(!startedActivities.isEmpty());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    }

}
