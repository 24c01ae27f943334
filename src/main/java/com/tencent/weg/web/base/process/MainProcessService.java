/*
 * Exposes a binder to other processes that forwards monitoring reports, log lines, events and
 * key-value storage calls to services looked up through WebServiceManager and WebEventManager. A
 * client binds, receives the stub from onBind, and each call is relayed straight to the matching
 * service; nothing is stored here. Storage values cross the process boundary as strings. A type
 * name tells the stub how to parse a value on write and how to format it on read.
 */
package com.tencent.weg.web.base.process;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.IMainProcessAidlInterface;
import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebEventReceiver;
import com.tencent.weg.web.api.service.WebLogService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.service.WebStorageService;

/**
 * 该服务运行在基础业务进程，目前主要用于：
 * 1. 通知到业务侧对应的回调，包括日志、监控、事件等回调
 * 2. 业务侧获取 sp 数据
 */
public class MainProcessService extends Service {

    /**
     * The single stub handed to every binding. Each method looks up its target service anew on
     * every call, so whichever service is registered at call time receives it.
     */
    private final IMainProcessAidlInterface.Stub binder = new IMainProcessAidlInterface.Stub() {

        @Override
        public void onReport(int strategy, String reportKey, String params) {
            WebServiceManager.get(WebMonitorService.class).onReport(strategy, reportKey, params);
        }

        @Override
        public void onLog(int level, String tag, String content) {
            WebServiceManager.get(WebLogService.class).log(level, tag, content);
        }

        @Override
        public void onReceiveEvent(int eventTarget, String eventName, String eventData) {
            WebEventManager.get(WebEventReceiver.class).onReceiveEvent(eventTarget, eventName, eventData);
        }

        @Override
        public void cleanSp(String spName) {
            WebServiceManager.get(WebStorageService.class).remove(spName);
        }

        @Override
        public void putSpValue(String spName, String spValue, String valueType) {
            // The type name picks the parser; any name other than the five listed falls through
            // and stores nothing. A number that does not parse throws NumberFormatException, and a
            // null valueType makes the switch throw NullPointerException.
            switch (valueType) {
                case "string":
                    WebServiceManager.get(WebStorageService.class).putString(spName, spValue);
                    break;
                case "int":
                    WebServiceManager.get(WebStorageService.class).putInt(spName, Integer.parseInt(spValue));
                    break;
                case "long":
                    WebServiceManager.get(WebStorageService.class).putLong(spName, Long.parseLong(spValue));
                    break;
                case "float":
                    WebServiceManager.get(WebStorageService.class).putFloat(spName, Float.parseFloat(spValue));
                    break;
                case "boolean":
                    // parseBoolean yields true only for "true" in any letter case, so "1" or "yes"
                    // store false.
                    WebServiceManager.get(WebStorageService.class).putBoolean(spName, Boolean.parseBoolean(spValue));
                    break;
            }
        }

        @Override
        public String getSpValue(String spName, String valueType, String defaultValue) {
            // Plain names read without a default. The "_with_default" names first parse
            // defaultValue into the matching type, e.g. "int_with_default" with "7" passes 7, and
            // the result comes back through String.valueOf as a string such as "7".
            switch (valueType) {
                case "string":
                    return WebServiceManager.get(WebStorageService.class).getString(spName);
                case "string_with_default":
                    return WebServiceManager.get(WebStorageService.class).getStringOrDefault(spName, defaultValue);
                case "int":
                    return String.valueOf(WebServiceManager.get(WebStorageService.class).getInt(spName));
                case "int_with_default":
                    return String.valueOf(WebServiceManager.get(WebStorageService.class).getIntOrDefault(spName, Integer.parseInt(defaultValue)));
                case "long":
                    return String.valueOf(WebServiceManager.get(WebStorageService.class).getLong(spName));
                case "long_with_default":
                    return String.valueOf(WebServiceManager.get(WebStorageService.class).getLongOrDefault(spName, Long.parseLong(defaultValue)));
                case "float":
                    return String.valueOf(WebServiceManager.get(WebStorageService.class).getFloat(spName));
                case "float_with_default":
                    return String.valueOf(WebServiceManager.get(WebStorageService.class).getFloatOrDefault(spName, Float.parseFloat(defaultValue)));
                case "boolean":
                    return String.valueOf(WebServiceManager.get(WebStorageService.class).getBoolean(spName));
                case "boolean_with_default":
                    return String.valueOf(WebServiceManager.get(WebStorageService.class).getBooleanOrDefault(spName, Boolean.parseBoolean(defaultValue)));
                // An unrecognised type name returns the empty string instead of throwing.
                default:
                    return "";
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub instance.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
