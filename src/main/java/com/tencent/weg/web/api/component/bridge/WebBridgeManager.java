/*
 * Keeps a registry of bridge objects whose @JSAPI methods JavaScript can call, validates each one
 * on registration, resolves a method by name and describes the methods as JSON. registerBridge
 * validates a bridge with checkBridge and only then adds it to a shared set under the class lock;
 * readers copy the set through snapshotBridges, so they iterate without holding the lock.
 * findBridgeMethod scans the copy and caches the first match by method name. getAllBridge and
 * getAvailableBridge both emit one JSON object per method with name, isAndroidOnly, desc, argsDoc
 * and callbackDoc, the second filtering by permission and WebView scene.
 */
package com.tencent.weg.web.api.component.bridge;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingParam;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeDoc;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIScene;
import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.interceptor.WebBridgePermissionInterceptor;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.FloatStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.util.JSUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBridgeManager {
    private static final String TAG = "WebBridgeManager";
    /**
     * Registered bridges; equal instances are stored once, and every access goes through the class
     * lock.
     */
    private static final HashSet<IWebBridge> mBridgeList = new HashSet<>();
    /**
     * Maps a method name to its resolved bridge method; entries are added by findBridgeMethod and
     * never removed, so later registrations do not change a name already cached.
     */
    private static final Map<String, WebBridgeInfo> mBridgeCache = new ConcurrentHashMap<>();

    private static void checkBridge(IWebBridge bridge) {
        Method[] methods = bridge.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(JSAPI.class)) {
                Class<?>[] paramTypes = method.getParameterTypes();
                Annotation[][] paramAnnotations = method.getParameterAnnotations();
                String clazzpkg = bridge.getClass().getName() + "." + method.getName();
                if (paramTypes.length != paramAnnotations.length) {
                    throw new IllegalArgumentException("注入JSBridge：" + clazzpkg + "失败，原因：存在未加注解的参数");
                }
                boolean hasWebViewAn = false;
                boolean hasCallbackAn = false;
                for (int i = 0; i < paramTypes.length; i++) {
                    if (paramAnnotations[i].length == 0) {
                        throw new IllegalArgumentException("注入JSBridge：" + clazzpkg + "失败，原因：存在未加注解的参数");
                    }
                    // Only the first annotation on each parameter counts, so a @BindingWebView
                    // placed after another annotation on the same parameter is not seen.
                    Annotation an = paramAnnotations[i][0];
                    if (an instanceof BindingCallback) {
                        hasCallbackAn = true;
                    } else if (an instanceof BindingWebView) {
                        hasWebViewAn = true;
                    }
                }
                if (!hasWebViewAn) {
                    throw new IllegalArgumentException("注入JSBridge：" + clazzpkg + "失败，原因：未添加@BindingWebView注解");
                }

                if (!hasCallbackAn) {
                    throw new IllegalArgumentException("注入JSBridge" + clazzpkg + "失败，原因：未添加@BindingCallback注解");
                }
            }
        }
    }

    public static WebBridgeInfo findBridgeMethod(String methodName) {

        if (mBridgeCache.containsKey(methodName)) {
            return mBridgeCache.get(methodName);
        }

        // The first match in the set's iteration order wins; if two bridges declare the same name,
        // this code does not fix which one is returned.
        for (IWebBridge webBridge : snapshotBridges()) {
            Method[] methods = webBridge.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(JSAPI.class) && method.getName().equals(methodName)) {
                    WebBridgeInfo webBridgeInfo = new WebBridgeInfo(method, webBridge);
                    // Keyed by name only, so overloads with the same name share one entry.
                    mBridgeCache.put(method.getName(), webBridgeInfo);
                    return webBridgeInfo;
                }
            }
        }
        return null;
    }

    public static JSONArray getAllBridge() {
        JSONArray retArray = new JSONArray();

        for (IWebBridge webBridge : snapshotBridges()) {
            for (Method method : webBridge.getClass().getDeclaredMethods()) {

                try {
                    String methodName = method.getName();
                    // These two names are left out of both JSON listings even when annotated.
                    if (methodName.equals("reportPerformance")
                            || methodName.equals("reportResourcePerformance")) {
                        continue;
                    }
                    if (method.isAnnotationPresent(JSAPI.class)) {
                        Class<?>[] paramTypes = method.getParameterTypes();
                        Annotation[][] paramAnnotations = method.getParameterAnnotations();
                        if (paramTypes.length != paramAnnotations.length) {
                            continue;
                        }
                        JSONObject methodJson = new JSONObject();
                        JSAPI jsapiAnnotation = method.getAnnotation(JSAPI.class);
                        methodJson.put("name", method.getName());
                        // The fallbacks match the JSAPI defaults: false, empty text and SCENE_ALL.
                        methodJson.put("isAndroidOnly", jsapiAnnotation == null ? false : jsapiAnnotation.isAndroidOnly());
                        methodJson.put("desc", jsapiAnnotation == null ? "" : jsapiAnnotation.desc());
                        methodJson.put("scene", jsapiAnnotation == null ? JSAPIScene.SCENE_ALL.ordinal() : jsapiAnnotation.scene().ordinal());

                        JSONArray argsDocArray = new JSONArray();
                        BridgeDoc[] bridgeCallbackDocs = null;

                        // Only @BindingParam parameters appear in argsDoc; the WebView parameter
                        // is omitted, and with several @BindingCallback parameters the last one's
                        // docs are used.
                        for (int i = 0; i < paramTypes.length; i++) {
                            // Indexing [0] relies on checkBridge having required an annotation on
                            // every parameter; any exception here drops just this method through
                            // the catch below.
                            Annotation an = paramAnnotations[i][0];
                            if (an instanceof BindingParam) {
                                String paramName = ((BindingParam) an).value();
                                JSONObject argsDoc = new JSONObject();
                                argsDoc.put("name", paramName);
                                argsDoc.put("desc", ((BindingParam) an).desc());
                                argsDoc.put("required", ((BindingParam) an).required());
                                argsDoc.put("defaultValue", ((BindingParam) an).defaultValue());
                                argsDoc.put("type", JSUtil.mapToJsType(paramTypes[i]));
                                argsDocArray.put(argsDoc);
                            } else if (an instanceof BindingCallback) {
                                bridgeCallbackDocs = ((BindingCallback) an).desc();
                            }
                        }

                        methodJson.put("argsDoc", argsDocArray);

                        JSONArray callbackDocArray = getBridgeCallbackDoc(bridgeCallbackDocs);
                        methodJson.put("callbackDoc", callbackDocArray);
                        retArray.put(methodJson);
                    }
                } catch (Throwable e) {
                    WebLog.e(TAG, "getAvailableBridge failed", e);
                    continue;
                }
            }
        }

        return retArray;
    }

    public static JSONArray getAvailableBridge(IWebView webView) {
        JSONArray retArray = new JSONArray();

        for (IWebBridge webBridge : snapshotBridges()) {
            for (Method method : webBridge.getClass().getDeclaredMethods()) {

                try {
                    String methodName = method.getName();
                    if (methodName.equals("reportPerformance")
                            || methodName.equals("reportResourcePerformance")) {
                        continue;
                    }
                    if (method.isAnnotationPresent(JSAPI.class)) {
                        JSAPI annotation = method.getAnnotation(JSAPI.class);
                        if (annotation == null
                                || !WebInterceptorManager.get(WebBridgePermissionInterceptor.class,
                                        Boolean.TRUE,
                                        DefaultInterceptorResolver.boolFalseResolver)
                                .hasPermission(
                                        webView, webView.getOriginalUrl(), method.getName())) {
                            continue;
                        }
                        AbsStartupParams params = webView.getStartParams();
                        // Page WebViews hide float-only methods and float WebViews hide page-only
                        // ones; SCENE_ALL methods always stay, and any other or null startup
                        // params keep every scene.
                        if (params instanceof PageStartupParams
                                && annotation.scene() == JSAPIScene.SCENE_FLOAT) {
                            continue;
                        }
                        if (params instanceof FloatStartupParams
                                && annotation.scene() == JSAPIScene.SCENE_PAGE) {
                            continue;
                        }
                        Class<?>[] paramTypes = method.getParameterTypes();
                        Annotation[][] paramAnnotations = method.getParameterAnnotations();
                        if (paramTypes.length != paramAnnotations.length) {
                            continue;
                        }
                        JSONObject methodJson = new JSONObject();

                        methodJson.put("name", method.getName());
                        methodJson.put("isAndroidOnly", annotation.isAndroidOnly());
                        methodJson.put("desc", annotation.desc());

                        JSONArray argsDocArray = new JSONArray();
                        BridgeDoc[] bridgeCallbackDocs = null;

                        for (int i = 0; i < paramTypes.length; i++) {
                            Annotation an = paramAnnotations[i][0];
                            if (an instanceof BindingParam) {
                                String paramName = ((BindingParam) an).value();
                                JSONObject argsDoc = new JSONObject();
                                argsDoc.put("name", paramName);
                                argsDoc.put("desc", ((BindingParam) an).desc());
                                argsDoc.put("required", ((BindingParam) an).required());
                                argsDoc.put("defaultValue", ((BindingParam) an).defaultValue());
                                argsDoc.put("type", JSUtil.mapToJsType(paramTypes[i]));
                                argsDocArray.put(argsDoc);
                            } else if (an instanceof BindingCallback) {
                                bridgeCallbackDocs = ((BindingCallback) an).desc();
                            }
                        }

                        methodJson.put("argsDoc", argsDocArray);

                        JSONArray callbackDocArray = getBridgeCallbackDoc(bridgeCallbackDocs);
                        methodJson.put("callbackDoc", callbackDocArray);
                        retArray.put(methodJson);
                    }
                } catch (Throwable e) {
                    WebLog.e(TAG, "getAvailableBridge failed", e);
                    continue;
                }
            }
        }

        return retArray;
    }

    @NonNull
    private static JSONArray getBridgeCallbackDoc(BridgeDoc[] bridgeCallbackDocs) throws JSONException {
        JSONArray callbackDocArray = new JSONArray();
        if (bridgeCallbackDocs != null) {
            for (BridgeDoc bridgeCallbackDoc : bridgeCallbackDocs) {
                JSONObject callbackDoc = new JSONObject();
                callbackDoc.put("name", bridgeCallbackDoc.key());
                callbackDoc.put("desc", bridgeCallbackDoc.desc());
                callbackDoc.put("type", bridgeCallbackDoc.type());
                callbackDocArray.put(callbackDoc);
            }
        }
        return callbackDocArray;
    }

    /**
     * Copies the set under the lock so callers can iterate while registerBridge adds bridges,
     * without a ConcurrentModificationException.
     */
    private static IWebBridge[] snapshotBridges() {
        synchronized (WebBridgeManager.class) {
            return mBridgeList.toArray(new IWebBridge[0]);
        }
    }

    /**
     * Validation runs before the lock is taken, so an invalid bridge throws and is never added.
     */
    public static void registerBridge(IWebBridge bridge) {
        checkBridge(bridge);
        synchronized (WebBridgeManager.class) {
            mBridgeList.add(bridge);
            WebLog.d(TAG, "register bridge: " + bridge.getClass().getName());
        }
    }
}
