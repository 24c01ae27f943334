/*
 * Routes page calls to native bridge methods. dispatchCall checks the permission interceptor,
 * finds the method by function name, checks its @JSAPI scene against the container's startup
 * params, turns the JSON params into a reflective argument array with parseArgs, then runs
 * invokeMethodSafely on the UI thread or an async thread according to @JSAPIScope. Every rejection
 * is both recorded through reportBridgeCallFailed and answered through BridgeCallbackImpl.error,
 * while success replies are left to the bridge method itself. dispatchEvent is a separate one-way
 * path to WebEventReceiver.
 */
package com.tencent.weg.web.base.bridge;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.bridge.APIScope;
import com.tencent.weg.web.api.bridge.BindException;
import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingParam;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIScene;
import com.tencent.weg.web.api.bridge.JSAPIScope;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.bridge.WebBridgeInfo;
import com.tencent.weg.web.api.component.bridge.WebBridgeManager;
import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebEventReceiver;
import com.tencent.weg.web.api.interceptor.WebBridgePermissionInterceptor;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.FloatStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BridgeDispatcher {

    private static final String TAG = "BridgeDispatcher";

    /**
     * Runs an already resolved method with caller-built arguments on the current thread, skipping
     * the permission, scene and argument checks of dispatchCall; failures are still recorded and
     * sent to the callback.
     */
    public static void invokeBridgeMethod(
            @NonNull final Method method,
            @NonNull final IWebBridge webBridge,
            @NonNull final Object[] args,
            @NonNull final BaseWEGWebView webView,
            @NonNull final String funcName,
            @NonNull final JSONObject param,
            @NonNull final BridgeCallbackImpl callback) {
        invokeMethodSafely(method, webBridge, args, webView, funcName, param, callback);
    }

    public static void dispatchCall(
            @NonNull final BaseWEGWebView webView, // 当前活动 Web
            @NonNull final String funcName, // 调用方法名
            @NonNull final JSONObject param, // 调用参数
            @NonNull final String callbackId // 回调 ID
    ) {
        // Created first so every failure path below, including the final catch, answers the page
        // under the same callbackId.
        final BridgeCallbackImpl callback = new BridgeCallbackImpl(webView, callbackId);

        try {
            WebLog.i(TAG, "invoke JSAPI: " + funcName + " paramKeys=" + param.names());

            // 权限拦截

            if (!WebInterceptorManager.get(WebBridgePermissionInterceptor.class, Boolean.TRUE, DefaultInterceptorResolver.boolFalseResolver).hasPermission(webView, webView.getUrl(), funcName)) {
                reportBridgeCallFailed(webView, funcName, param.toString(), "method is forbidden");
                callback.error("method invoke is forbidden!");
                return;
            }

            // 查找并校验注册方法
            final WebBridgeInfo bridgeInfo = WebBridgeManager.findBridgeMethod(funcName);

            // An entry without a method or a target object counts as not found, the same as no
            // entry at all.
            if (bridgeInfo == null || bridgeInfo.getMethod() == null || bridgeInfo.getWebBridge() == null) {
                reportBridgeCallFailed(webView, funcName, param.toString(), "method not found");
                callback.error("method not found"); // 方法不存在
                return;
            }

            // 解析调用方法

            final JSAPI jsapi = bridgeInfo.getMethod().getAnnotation(JSAPI.class);

            // Only methods carrying @JSAPI can be called; a registered method without it falls to
            // the else branch and is answered as not found.
            if (jsapi != null) {

                // 检查注解是否支持当前容器场景

                final AbsStartupParams startupParams = webView.getStartParams();

                // In a page container a float-only method is refused, and in a float container a
                // page-only method is refused; every other pairing, including startup params of
                // neither type or null, passes.
                if (startupParams instanceof PageStartupParams && jsapi.scene() == JSAPIScene.SCENE_FLOAT) {
                    reportBridgeCallFailed(webView, funcName, param.toString(), "method not support in page mode");
                    callback.error("method " + funcName + " not support in page mode"); // 页面模式不支持方法
                    return;
                }

                if (startupParams instanceof FloatStartupParams && jsapi.scene() == JSAPIScene.SCENE_PAGE) {
                    reportBridgeCallFailed(webView, funcName, param.toString(), "method not support in float mode");
                    callback.error("method " + funcName + " not support in float mode"); // 浮层模式不支持方法
                    return;
                }

                final Method method = bridgeInfo.getMethod();

                final IWebBridge webBridge = bridgeInfo.getWebBridge();

                // parseArgs returns null only when the type and annotation counts differ; binding
                // problems throw BindException instead, which the outer catch turns into an
                // "invoke method failed" reply.
                final Object[] args = parseArgs(webView, method, param, callback);

                if (args == null) {
                    reportBridgeCallFailed(webView, funcName, param.toString(), "invalid params");
                    callback.error("invalid params"); // 参数非法
                    return;
                }

                if (webBridge == null) {
                    reportBridgeCallFailed(webView, funcName, param.toString(), "method not found");
                    callback.error("method not found"); // 方法不存在
                    return;
                }

                // 获取注解

                final JSAPIScope jsapiScope = method.getAnnotation(JSAPIScope.class);

                // 获取线程类型

                final APIScope defaultScope = APIScope.MAIN;

                // A method without @JSAPIScope runs as MAIN.
                final APIScope scope = jsapiScope != null ? jsapiScope.scope() : defaultScope;

                // 创建任务

                final Runnable task = () -> invokeMethodSafely(method, webBridge, args, webView, funcName, param, callback);

                // 推送到对应线程

                if (scope.equals(defaultScope)) {
                    webView.runOnUIThread(task);
                } else {
                    UIUtil.runOnAsyncThread(task);
                }

            } else {
                reportBridgeCallFailed(webView, funcName, param.toString(), "method not found");
                callback.error("method not found"); // 方法不存在
            }
        } catch (Throwable e) {
            reportBridgeCallFailed(webView, funcName, param.toString(), "dispatch call failed:" + e.getMessage());
            WebLog.e(TAG, "dispatch call failed, funcName=" + funcName + " params=" + param.toString());
            callback.error("invoke method failed, cause=" + e);
        }
    }

    /**
     * One-way: the event goes to WebEventReceiver, tagged with the startup params' id and with the
     * params flattened to a JSON string; no callback is created, so the page gets no reply.
     */
    public static void dispatchEvent(@NonNull final BaseWEGWebView webView, @NonNull final String funcName, @NonNull final JSONObject param) {
        final WebEventReceiver webEventReceiver = WebEventManager.get(WebEventReceiver.class);
        webEventReceiver.onReceiveEvent(webView.getStartParams().getId(), funcName, param.toString());
    }

    /**
     * The bridge method's return value is ignored, and results reach the page only when the method
     * calls the BridgeCallback bound by parseArgs. Exceptions thrown inside the method arrive
     * wrapped in InvocationTargetException, so the reported cause names that wrapper.
     */
    private static void invokeMethodSafely(
            @NonNull final Method method,
            @NonNull final IWebBridge webBridge,
            @NonNull final Object[] params,
            @NonNull final BaseWEGWebView webView,
            @NonNull final String funcName,
            @NonNull final JSONObject param,
            @NonNull final BridgeCallbackImpl callback) {
        try {
            method.invoke(webBridge, params);
        } catch (Throwable e) {
            reportBridgeCallFailed(webView, funcName, param.toString(), "dispatch call failed:" + e.getMessage());
            WebLog.e(TAG, "dispatch call failed, funcName=" + funcName + " params=" + param);
            callback.error("invoke method failed, cause=" + e); // 方法调用失败
        }

    }

    /**
     * 统一处理方法参数（包括解析绑定参数以及输出参数）
     * <p>
     * example:
     * <p>
     * public void login(
     * @BindingParam("user_name") String userName,
     * @BindingParam("password") String password,
     * @BindingParam("remember") boolean remember,
     * @BindingParam(value = "sex", required = false, defaultValue = "1") int isMale,
     * @BindingWebView BaseWEGWebView webView,
     * @BindingCallback BridgeCallback callback) {
     * ...
     * }
     */
    @Nullable
    private static Object[] parseArgs(
            @NonNull final BaseWEGWebView webView, // 当前活动 Web
            @NonNull final Method method, // 方法
            @NonNull final JSONObject params, // 调用方传入参数
            @NonNull final BridgeCallback callback // 本次方法调用结果回调
    ) {
        // Builds one value per declared parameter, chosen by that parameter's annotation, in
        // signature order as Method.invoke requires.
        final Class<?>[] parameterTypes = method.getParameterTypes();

        final Annotation[][] parameterAnnotations = method.getParameterAnnotations();

        if (parameterTypes.length != parameterAnnotations.length) {
            return null;
        }

        final Object[] values = new Object[parameterTypes.length];

        for (int i = 0, size = parameterTypes.length; i < size; i++) {

            // Only the first annotation is read, so a parameter whose first annotation is none of
            // the three binding kinds is left null. A parameter with no annotation at all makes
            // this index throw, which dispatchCall catches and reports.
            final Annotation annotation = parameterAnnotations[i][0]; // 参数注解

            if (annotation instanceof BindingWebView) { // 当前 WebView
                values[i] = webView;
            } else if (annotation instanceof BindingCallback) { // 当前 BridgeCallback
                values[i] = callback;
            } else if (annotation instanceof BindingParam) { // 传入 params 参数
                final Class<?> targetClazz = parameterTypes[i];

                // params 不能为 null
                if (params == null) {
                    throw new BindException("Params is null, methodName=" + method.getName());
                }

                final BindingParam bindingParam = (BindingParam) annotation;

                final String bindingKey = bindingParam.value();

                // key 不能为 null
                if (TextUtils.isEmpty(bindingKey)) {
                    throw new BindException("Param key is null, methodName=" + method.getName());
                }

                // 绑定对应 key 的相关信息
                if (!params.has(bindingKey)) { // 未包含目标 key

                    if (bindingParam.required()) { // 如果 required = TRUE 则抛出异常
                        throw new BindException("Specific key not found in param, methodName=" + method.getName());
                    } else { // 适配默认参数
                        if (targetClazz == Integer.class || targetClazz == int.class) {
                            values[i] = parseDefaultInt(bindingParam);
                        } else if (targetClazz == Long.class || targetClazz == long.class) {
                            values[i] = parseDefaultLong(bindingParam);
                        } else if (targetClazz == Float.class || targetClazz == float.class) {
                            values[i] = parseDefaultFloat(bindingParam);
                        } else if (targetClazz == Double.class || targetClazz == double.class) {
                            values[i] = parseDefaultDouble(bindingParam);
                        } else if (targetClazz == Boolean.class || targetClazz == boolean.class) {
                            values[i] = parseDefaultBoolean(bindingParam);
                        } else if (targetClazz == String.class) {
                            values[i] = parseDefaultString(bindingParam);
                        } else if (targetClazz == JSONObject.class) {
                            values[i] = parseDefaultJSONObject(bindingParam);
                        } else if (targetClazz == JSONArray.class) {
                            values[i] = parseDefaultJSONArray(bindingParam);
                        } else {
                            // A missing optional key cannot be defaulted for any other target
                            // type, so the binding fails.
                            throw new BindException("Binding param error, please check params from caller, methodName=" + method.getName());
                        }
                    }

                } else { // 校验传入 params 的类型是否和目标 key 的类型一致
                    // opt returns the stored JSON value as is, and the branches below decide the
                    // conversion; numbers go through Number conversions, so 3.9 bound to an int
                    // becomes 3 because intValue truncates.
                    final Object bindingValue = params.opt(bindingKey);

                    try {
                        if (targetClazz == int.class || targetClazz == Integer.class) { // int

                            // An explicit JSON null binds as null even for primitive parameter
                            // types; Method.invoke then rejects it with IllegalArgumentException,
                            // which invokeMethodSafely answers as an error.
                            if (bindingValue == JSONObject.NULL) {
                                values[i] = null;
                            } else if (bindingValue instanceof Number) {
                                values[i] = ((Number) bindingValue).intValue();
                            } else {
                                throw new BindException("Illegal param type for key: " + bindingKey);
                            }

                        } else if (targetClazz == long.class || targetClazz == Long.class) { // long

                            if (bindingValue == JSONObject.NULL) {
                                values[i] = null;
                            } else if (bindingValue instanceof Number) {
                                values[i] = ((Number) bindingValue).longValue();
                            } else {
                                throw new BindException("Illegal param type for key: " + bindingKey);
                            }

                        } else if (targetClazz == float.class || targetClazz == Float.class) { // float

                            if (bindingValue == JSONObject.NULL) {
                                values[i] = null;
                            } else if (bindingValue instanceof Number) {
                                values[i] = ((Number) bindingValue).floatValue();
                            } else {
                                throw new BindException("Illegal param type for key: " + bindingKey);
                            }

                        } else if (targetClazz == double.class || targetClazz == Double.class) { // double

                            if (bindingValue == JSONObject.NULL) {
                                values[i] = null;
                            } else if (bindingValue instanceof Number) {
                                values[i] = ((Number) bindingValue).doubleValue();
                            } else {
                                throw new BindException("Illegal param type for key: " + bindingKey);
                            }

                        } else if (targetClazz == boolean.class || targetClazz == Boolean.class) { // boolean

                            if (bindingValue == JSONObject.NULL) {
                                values[i] = null;
                            } else if (bindingValue instanceof Boolean) {
                                values[i] = bindingValue;
                            } else if (bindingValue instanceof Number) {
                                // Numbers count as booleans by their int value, so 0.5 truncates
                                // to 0 and binds false, while 2 binds true.
                                values[i] = ((Number) bindingValue).intValue() != 0;
                            } else {
                                throw new BindException("Illegal param type for key: " + bindingKey);
                            }

                        } else { // other type
                            if (bindingValue == JSONObject.NULL) {
                                values[i] = null;
                            } else {
                                // Any other target type needs the JSON value to already be an
                                // instance of it; a JSON number bound to a String parameter fails
                                // the cast with ClassCastException.
                                values[i] = targetClazz.cast(bindingValue);
                            }
                        }

                    } catch (Throwable e) {
                        throw new BindException("Illegal param type, please check the params, methodName=" + method.getName());
                    }
                }

            }
        }

        return values;
    }

    /**
     * Each numeric helper falls back to zero when defaultValue does not parse; "abc" for an int
     * gives 0, so an unusable default never fails the call.
     */
    private static int parseDefaultInt(@NonNull final BindingParam bindingParam) {
        try {
            return Integer.parseInt(bindingParam.defaultValue());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static long parseDefaultLong(@NonNull final BindingParam bindingParam) {
        try {
            return Long.parseLong(bindingParam.defaultValue());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static float parseDefaultFloat(@NonNull final BindingParam bindingParam) {
        try {
            return Float.parseFloat(bindingParam.defaultValue());
        } catch (Throwable ignored) {
            return 0.0f;
        }
    }

    private static double parseDefaultDouble(@NonNull final BindingParam bindingParam) {
        try {
            return Double.parseDouble(bindingParam.defaultValue());
        } catch (Throwable ignored) {
            return 0.0d;
        }
    }

    /**
     * Boolean.parseBoolean does not throw and yields true only for "true" in any letter case, so a
     * default of "1" binds false.
     */
    private static boolean parseDefaultBoolean(@NonNull final BindingParam bindingParam) {
        try {
            return Boolean.parseBoolean(bindingParam.defaultValue());
        } catch (Throwable ignored) {
            return false;
        }
    }

    @NonNull
    private static String parseDefaultString(@NonNull final BindingParam bindingParam) {
        try {
            return bindingParam.defaultValue();
        } catch (Throwable ignored) {
            return "";
        }
    }

    @NonNull
    private static JSONObject parseDefaultJSONObject(@NonNull final BindingParam bindingParam) {
        // defaultValue text that is not valid JSON yields an empty object rather than an error,
        // and the array helper below does the same with an empty array.
        try {
            return new JSONObject(bindingParam.defaultValue());
        } catch (Throwable ignored) {
            return new JSONObject();
        }
    }

    @NonNull
    private static JSONArray parseDefaultJSONArray(@NonNull final BindingParam bindingParam) {
        try {
            return new JSONArray(bindingParam.defaultValue());
        } catch (Throwable ignored) {
            return new JSONArray();
        }
    }

    /**
     * Every dispatch failure, whatever the reason, is recorded under the one event name
     * bridge_permission_denied, with the function name, the raw params string and the reason added
     * to MonitorUtil's common dimensions.
     */
    private static void reportBridgeCallFailed(
            @NonNull final BaseWEGWebView webView,
            @NonNull final String funcName,
            @NonNull final String params,
            @NonNull final String reason
    ) {
        final Map<String, Object> dimens = MonitorUtil.buildCommonParams(webView);
        dimens.put("bridge_name", funcName);
        dimens.put("bridge_params", params);
        dimens.put("reason", reason);

        final WebMonitorService monitorService = WebServiceManager.get(WebMonitorService.class);
        monitorService.error(webView, "bridge_permission_denied", dimens);
    }

}
