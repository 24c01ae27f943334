/*
 * Stores small typed values in one SharedPreferences file for the web layer, reading and writing
 * it directly in the main process. In other processes each getter and setter first forwards the
 * call to the main process through WebProcessService.getMainService(), passing the value as a
 * string plus one of the type tags below. If that remote call throws, the method falls through to
 * this process's own copy of the file. The plain getters delegate to their OrDefault versions with
 * false, 0 or an empty string, and when no Context is available the getters return the caller's
 * default and the setters do nothing.
 */
package com.tencent.weg.web.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.base.process.WebProcessService;

/**
 * 网页的数据存储
 */

public class DefaultWebStorageService implements WebStorageService {
    
    /**
     * Shared by all instances and created lazily by getSp; stays null until a global Context
     * exists.
     */
    private static SharedPreferences sp;
    public static final String       SP_KEY                      = "weg_web_sdk";
    
    /**
     * Type tags sent to the main process with each remote call: getters send the *_WITH_DEFAULT
     * form together with the default as a string, and setters send the plain form with the value
     * as a string.
     */
    public static final String       TYPE_BOOLEAN_WITH_DEFAULT   = "boolean_with_default";
    public static final String       TYPE_BOOLEAN                = "boolean";
    public static final String       TYPE_FLOAT_WITH_DEFAULT     = "float_with_default";
    public static final String       TYPE_FLOAT                  = "float";
    public static final String       TYPE_INT_WITH_DEFAULT       = "int_with_default";
    public static final String       TYPE_INT                    = "int";
    public static final String       TYPE_LONG_WITH_DEFAULT      = "long_with_default";
    public static final String       TYPE_LONG                   = "long";
    public static final String       TYPE_STRING_WITH_DEFAULT    = "string_with_default";
    public static final String       TYPE_STRING                 = "string";
    
    /**
     * Returns the cached preferences, opening them under a lock on first use. When
     * UIUtil.getGlobalContext() gives no Context it returns null without caching anything, so a
     * later call tries again.
     */
    private SharedPreferences getSp() {
        if (sp != null) {
            return sp;
        }
        synchronized (this) {
            if (sp == null) {
                final Context context = UIUtil.getGlobalContext();
                if (context == null) {
                    return null;
                }
                sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
            }
        }
        return sp;
    }
    
    @Override
    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }
    
    @Override
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        // Outside the main process the value comes back as text. An empty or null reply yields the
        // default; otherwise it is parsed, and any reply other than "true" (case-insensitive)
        // gives false.
        if (!AppUtil.isInMainProcess()) {
            try {
                // 跨进程获取sp，进程间通信异常时回退到本进程的sp，不做异常抛出
                final String spValue = WebProcessService.getMainService().getSpValue(key, TYPE_BOOLEAN_WITH_DEFAULT, String.valueOf(defaultValue));
                return !TextUtils.isEmpty(spValue) ? Boolean.parseBoolean(spValue) : defaultValue;
            } catch (Exception e) {
            }
        }
        // Reached in the main process, or after the remote call threw; reads this process's own
        // file.
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return defaultValue;
        }
        return sp.getBoolean(key, defaultValue);
    }
    
    @Override
    public float getFloat(String key) {
        return getFloatOrDefault(key, 0);
    }
    
    @Override
    public float getFloatOrDefault(String key, float defaultValue) {
        if (!AppUtil.isInMainProcess()) {
            try {
                final String spValue = WebProcessService.getMainService().getSpValue(key, TYPE_FLOAT_WITH_DEFAULT, String.valueOf(defaultValue));
                // A reply that is not a number makes parseFloat throw; the catch below swallows
                // it, so the local file is read instead of the default being returned.
                return !TextUtils.isEmpty(spValue) ? Float.parseFloat(spValue) : defaultValue;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return defaultValue;
        }
        return sp.getFloat(key, defaultValue);
    }
    
    @Override
    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }
    
    @Override
    public int getIntOrDefault(String key, int defaultValue) {
        if (!AppUtil.isInMainProcess()) {
            try {
                final String spValue = WebProcessService.getMainService().getSpValue(key, TYPE_INT_WITH_DEFAULT, String.valueOf(defaultValue));
                // For example, a reply of "12.5" makes parseInt throw NumberFormatException; the
                // catch swallows it and the value is read from the local file instead.
                return !TextUtils.isEmpty(spValue) ? Integer.parseInt(spValue) : defaultValue;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return defaultValue;
        }
        return sp.getInt(key, defaultValue);
    }
    
    @Override
    public long getLong(String key) {
        return getLongOrDefault(key, 0);
    }
    
    @Override
    public long getLongOrDefault(String key, long defaultValue) {
        if (!AppUtil.isInMainProcess()) {
            try {
                final String spValue = WebProcessService.getMainService().getSpValue(key, TYPE_LONG_WITH_DEFAULT, String.valueOf(defaultValue));
                return !TextUtils.isEmpty(spValue) ? Long.parseLong(spValue) : defaultValue;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return defaultValue;
        }
        return sp.getLong(key, defaultValue);
    }
    
    @Override
    public String getString(String key) {
        return getStringOrDefault(key, "");
    }
    
    @Override
    public String getStringOrDefault(String key, String defaultValue) {
        if (!AppUtil.isInMainProcess()) {
            try {
                final String resultValue = WebProcessService.getMainService().getSpValue(key, TYPE_STRING_WITH_DEFAULT, defaultValue);
                // Unlike the number getters, an empty reply is returned as is; only null maps to
                // the default.
                return resultValue != null ? resultValue : defaultValue;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return defaultValue;
        }
        return sp.getString(key, defaultValue);
    }
    
    @Override
    public void putBoolean(String key, boolean value) {
        if (!AppUtil.isInMainProcess()) {
            try {
                // Returns only after the main process has accepted the write; if the call throws,
                // the value is written to this process's file instead.
                WebProcessService.getMainService().putSpValue(key, String.valueOf(value), TYPE_BOOLEAN);
                return;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        sp.edit().putBoolean(key, value).apply();
    }
    
    @Override
    public void putFloat(String key, float value) {
        if (!AppUtil.isInMainProcess()) {
            try {
                WebProcessService.getMainService().putSpValue(key, String.valueOf(value), TYPE_FLOAT);
                return;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        sp.edit().putFloat(key, value).apply();
    }
    
    @Override
    public void putInt(String key, int value) {
        if (!AppUtil.isInMainProcess()) {
            try {
                WebProcessService.getMainService().putSpValue(key, String.valueOf(value), TYPE_INT);
                return;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        sp.edit().putInt(key, value).apply();
    }
    
    @Override
    public void putLong(String key, long value) {
        if (!AppUtil.isInMainProcess()) {
            try {
                WebProcessService.getMainService().putSpValue(key, String.valueOf(value), TYPE_LONG);
                return;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        sp.edit().putLong(key, value).apply();
    }
    
    @Override
    public void putString(String key, String value) {
        if (!AppUtil.isInMainProcess()) {
            try {
                // A null value is sent as a removal of the key rather than as a put.
                if (value == null) {
                    WebProcessService.getMainService().cleanSp(key);
                    return;
                }
                WebProcessService.getMainService().putSpValue(key, String.valueOf(value), TYPE_STRING);
                return;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        // Passing null to putString removes the key, which matches the remote branch above.
        sp.edit().putString(key, value).apply();
    }
    
    @Override
    public void remove(String key) {
        if (!AppUtil.isInMainProcess()) {
            try {
                WebProcessService.getMainService().cleanSp(key);
                return;
            } catch (Exception e) {
            }
        }
        final SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        sp.edit().remove(key).apply();
    }
}
