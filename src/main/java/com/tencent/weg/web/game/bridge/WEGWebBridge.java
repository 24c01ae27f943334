/*
 * Connects a Unity game to a web-view SDK and an offline-package SDK through static methods that
 * the game calls by integer web ids. init has to run first. It stores the debug flag and captures
 * the calling thread's Looper so results can be posted back to that thread. It then loads the
 * native library if it is not yet mapped, registers the activity tracker and starts the web SDK.
 * Offline-package setup finishes later on the UI thread. JavaScript results return through
 * runOnGameThread to native callbacks. enableOfflinePackage is shared between
 * toggleAllOfflinePackageEnable and init's UI task under the class lock.
 */
package com.tencent.weg.web.game.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.startup.FloatStartupParams;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.util.JSONUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.base.WEGWebSDK;
import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WEG Web游戏接入层
 */
public class WEGWebBridge {
    private static final String TAG = "WEGWebBridge";
    private static final String SO_NAME = "WEGWebSDK";
    /**
     * Set by init and read by the two cleanup methods to decide whether to show a toast; it is
     * atomic because those calls can come from any thread.
     */
    private static final AtomicBoolean isDebug=new AtomicBoolean(false);
    /**
     * Bound to the thread that called init. It stays null if that thread had no Looper, and then
     * runOnGameThread drops everything posted to it.
     */
    private static Handler gameHandler;
    /**
     * Registered with the Application as lifecycle callbacks; addWeb, openPage and the debug
     * toasts take their activity from GameActivityManager.getCurrentActivity.
     */
    private static final GameActivityManager gameActivityManager = new GameActivityManager();
    // -1: 未设置, 0: 关闭, 1: 开启; 在初始化完成后写入离线包SDK
    private static int enableOfflinePackage =-1;
    
    // ================ 游戏时机 ================
    /**
     * 初始化插件
     */
    public static void init(boolean isDebug, String configJson) {
        WEGWebBridge.isDebug.set(isDebug);
        // Looper.myLooper returns null on a thread without a Looper, which leaves gameHandler
        // unset.
        Looper looper=Looper.myLooper();
        if(looper!=null) {
            gameHandler=new Handler(looper);
        }
        // The native library is loaded before the SDK starts, and before any native method such as
        // onJSCallback can be called.
        tryLoadSo();
        InitParams initParams = new InitParams.Builder().setDebuggable(isDebug).fromJson(configJson).build();
        // UnityPlayer.currentActivity must already be set, otherwise the next line throws a
        // NullPointerException.
        Activity mainActivity = UnityPlayer.currentActivity;
        Context mainContext = mainActivity.getApplicationContext();
        Application application = mainActivity.getApplication();
        // Unregistering first means a second init does not register the tracker twice, which would
        // deliver each lifecycle event to it twice.
        application.unregisterActivityLifecycleCallbacks(gameActivityManager);
        application.registerActivityLifecycleCallbacks(gameActivityManager);
        WEGWebSDK.init(mainContext, initParams);
        // The offline switch and the offline SDK init are handed to UIUtil.runOnUiThread, so they
        // may finish after init returns.
        UIUtil.runOnUiThread(()->{
            // Takes the same lock as the synchronized toggleAllOfflinePackageEnable, so a toggle
            // cannot interleave with this read-and-reset.
            synchronized (WEGWebBridge.class) {
            // A value left by a toggle made before this task ran wins over storage, and it is then
            // reset to -1. Example: toggle(false) gives the field 0, so storage and the SDK get
            // false and the field goes back to -1. With no pending value, the stored flag is used,
            // defaulting to true.
            if(enableOfflinePackage !=-1){
                WebStorageService storage = WebServiceManager.get(WebStorageService.class);
                storage.putBoolean("global_use_offline_res",enableOfflinePackage ==1);
                OfflinePackageSDK.setEnable(enableOfflinePackage ==1);
                enableOfflinePackage =-1;
            }else{
                WebStorageService storage = WebServiceManager.get(WebStorageService.class);
                OfflinePackageSDK.setEnable(storage.getBooleanOrDefault("global_use_offline_res",true));
            }
            }
            // Runs after the enable flag is applied and outside the lock.
            OfflinePackageSDK.init(mainContext,new OfflineResourceLogger());
        });
    }
    
    /**
     * 销毁插件
     */
    public static void release() {
        WEGWebSDK.release();
        OfflinePackageSDK.release();
    }
    
    public static void setMultiLanguageConfig(String json){
        try {
            // Any failure, such as invalid or null JSON, is caught and only logged, so the
            // previous language config stays in effect.
            HashMap<String, String> multiLanguageConfig = JSONUtil.jsonToStringHashMap(new JSONObject(json));
            WEGWebSDK.setMultiLanguageConfig(multiLanguageConfig);
        } catch (Throwable e) {
            WebLog.e(TAG, "parse multi language config failed");
        }
    }
    
    public static int[] getWebPositionAndSize(int webId) {
        return WEGWebSDK.getWebPositionAndSize(webId);
    }
    
    public static byte[] getScreenshot(int webId){
        // Returns null when the SDK gives no bitmap. Otherwise it returns PNG bytes; PNG is
        // lossless, so the quality value of 100 is ignored.
        Bitmap screenshot = WEGWebSDK.getScreenshot(webId);
        if(screenshot==null){
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        screenshot.compress(Bitmap.CompressFormat.PNG,100,outputStream);
        // The bitmap is recycled once it is encoded, so it must not be drawn or read afterwards.
        screenshot.recycle();
        return outputStream.toByteArray();
    }

    public static void prepareWebView(int webId,String url){
        WEGWebSDK.prepareWebView(webId,url);
    }

    public static void clearPreparedWebView(){
        WEGWebSDK.clearPreparedWebView();
    }
    
    // 通过 /proc/self/maps 判断 so 是否已加载, 未加载时才加载
    private static void tryLoadSo() {
        // Scans every line of the process's memory map. Any mapped path containing SO_NAME counts
        // as loaded. Errors, including a failing loadLibrary, are only logged, and init continues.
        try(BufferedReader br = new BufferedReader(new FileReader(new File("/proc/self/maps")))) {
            String line;
            boolean isLoaded = false;
            while((line = br.readLine()) != null) {
                if(line.contains(SO_NAME)){
                    isLoaded = true;
                }
            }
            if(!isLoaded) {
                System.loadLibrary(SO_NAME);
            }   
        } catch (Throwable e) {
            Log.e(TAG, "load weg web sdk so failed", e);
        }
    }

    // 暴露给游戏的功能
    
    public static String getSDKVersion() {
        return WEGWebSDK.getSDKVersion();
    }
    
    public static void executeJavaScript(int webId, String js, long callbackId) {
        // The result code is ignored. The value is posted to the game thread together with
        // callbackId so the game can match it to its request. Without a gameHandler the result is
        // never delivered.
        WEGWebSDK.executeJavaScript(webId, js, (code, value) -> {
            runOnGameThread(()-> onJSCallback(webId, callbackId, value));
        });
    }

    public static void loadUrl(int webId, String url) {
        WEGWebSDK.loadUrl(webId, url);
    }

    public static void showWeb(int webId) {
        WEGWebSDK.showWeb(webId);
    }

    public static void hideWeb(int webId) {
        WEGWebSDK.hideWeb(webId);
    }

    public static void toggleDebugEntryVisible(int webId, boolean toggle) {
        WEGWebSDK.toggleDebugEntryVisible(webId, toggle);
    }

    public static boolean isDebugEntryVisible(int webId) {
        return WEGWebSDK.isDebugEntryVisible(webId);
    }

    public static void resizeWeb(int webId, int width, int height) {
        WEGWebSDK.resizeWeb(webId, width, height);
    }

    public static void moveWeb(int webId, int x, int y) {
        WEGWebSDK.moveWeb(webId, x, y);
    }

    public static void setWebPositionAndSize(int webId, int left, int top, int width, int height) {
        WEGWebSDK.setWebPositionAndSize(webId, left, top, width, height);
    }
    
    public static void reloadWeb(int webId) {
        WEGWebSDK.reloadWeb(webId);
    }

    public static void closeWeb(int webId) {
        WEGWebSDK.closeWeb(webId);
    }

    public static void setWebBackgroundColor(int webId, String color) {
        WEGWebSDK.setWebBackgroundColor(webId, color);
    }
    
    public static void injectDataToWeb(String params) {
        WEGWebSDK.injectData(params);
    }
    
    public static void sendEventToTargetWeb(int webId, String name, String data) {
        WEGWebSDK.sendEventToTargetWebView(webId,name,data);
    }
    
    public static void sendEventToAllWeb(String name, String data) {
        WEGWebSDK.sendEventToAllWebView(name, data);
    }

    public static int addWeb(int width, int height, int left, int top, String url, String params) {
        // Size, position and URL are set after the JSON options are read. The cast relies on build
        // returning the subclass.
        FloatStartupParams openParams = (FloatStartupParams) new FloatStartupParams.Builder().fromJson(params)
                .setSize(width, height)
                .setPosition(left, top)
                .setUrl(url)
                .build();
        Activity currentActivity = GameActivityManager.getCurrentActivity();
        // The returned id is what the other per-web methods take as webId.
        return WEGWebSDK.open(currentActivity, openParams);
    }

    public static int openPage(String url, String params) {
        PageStartupParams openParams = (PageStartupParams) new PageStartupParams.Builder().fromJson(params)
                .setUrl(url)
                .build();
        Activity currentActivity = GameActivityManager.getCurrentActivity();
        return WEGWebSDK.open(currentActivity, openParams);
    }
    
    public static void openWebViewBrowserDebug(){
        WEGWebSDK.toggleWebViewBrowserDebug(true);
    }
    
    public static void enableInnerLog(boolean isInnerLog) {
        WEGWebSDK.enableInnerLog(isInnerLog);
    }
    
    public static String getOfflinePackageConfig(){
        return OfflinePackageSDK.getConfig();
    }
    
    public static void setOfflinePackageConfig(String json){
        OfflinePackageSDK.setConfig(json);
    }

    public static void cleanAllOfflinePackage(){
        boolean result = OfflinePackageSDK.cleanAllPackage();
        if(isDebug.get()){
            // Toast is shown only in debug mode; the text reports whether clearing the offline
            // packages succeeded.
            Toast.makeText(GameActivityManager.getCurrentActivity(),result?"清除离线包成功":"清除离线包失败",Toast.LENGTH_SHORT).show();
        }
    }
    
    public static void cleanOfflinePackage(String packageName){
        boolean result = OfflinePackageSDK.cleanPackage(packageName);
        if(isDebug.get()){
            Toast.makeText(GameActivityManager.getCurrentActivity(),result?"清除离线包成功":"清除离线包失败",Toast.LENGTH_SHORT).show();
        }
    }

    public static void toggleOfflinePackageEnable(String packageName,boolean enable){
        OfflinePackageSDK.setPackageEnable(packageName,enable);
    }

    public static synchronized void toggleAllOfflinePackageEnable(boolean enable){
        // Besides applying the setting now, the value is left pending so that init's UI task
        // re-applies it instead of reading storage, in case that task has not run yet.
        enableOfflinePackage = enable ?1:0;
        WebStorageService storage = WebServiceManager.get(WebStorageService.class);
        storage.putBoolean("global_use_offline_res",enable);
        OfflinePackageSDK.setEnable(enable);
    }
    
    public static String getLocalOfflinePackage() {
        // Produces a JSON array of objects with appName, packageMd5 and version. If any put
        // throws, the whole result is "[]" and the entries built so far are dropped.
        List<PackageInfo> packageList = OfflinePackageSDK.getPackageList();
        JSONArray jsonArray = new JSONArray();
        for (PackageInfo info : packageList) {
            try {
                JSONObject jsonObject = new JSONObject()
                        .put("appName", info.getPkgName())
                        .put("packageMd5", info.getPkgKey())
                        .put("version", info.getPkgVersion());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                return "[]";
            }
        }
        return jsonArray.toString();
    }
    
    public static void runOnGameThread(Runnable runnable){
        // Posts asynchronously; if init was never called, or ran on a thread without a Looper, the
        // runnable is silently dropped.
        if(gameHandler!=null) {
            gameHandler.post(runnable);
        }
    }
    
    /**
     * Implemented in the library loaded by tryLoadSo; calling these before it loads throws
     * UnsatisfiedLinkError.
     */
    public static native void onJSCallback(int webId, long callbackId, String retValue);
    public static native void onLog(int logLevel, String module, String text);
    public static native void onReport(int webId, String module, String text);
    public static native void dispatchWebEvent(int webId, String event, String json);
}
