/*
 * Stores string key-values in SharedPreferences. The identity keys "device_id", "install_id" and
 * "bd_did" go to the preferences passed in, and every other key goes to the preferences built from
 * the StoreConfig. Removal groups keys by their target preferences so that each store gets one
 * editor and one apply, and then hands the list to the base class.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PrefsKeyValueStore extends KeyValueStore {

    public final Context context;

    public final StoreConfig storeConfig;

    public final SharedPreferences defaultPrefs;

    public PrefsKeyValueStore(Context context, SharedPreferences defaultPrefs, StoreConfig storeConfig) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        this.context = context;
        this.defaultPrefs = defaultPrefs;
        this.storeConfig = storeConfig;
    }

    @Override
    public void remove(List<String> keyList) {
        if (keyList == null) {
            return;
        }
        // Editors are keyed by preferences instance, so keys that share a store share one editor
        // and one apply call.
        HashMap<SharedPreferences, SharedPreferences.Editor> editors = new HashMap<>();
        for (String key : keyList) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            SharedPreferences sp = prefsFor(key);
            SharedPreferences.Editor editor = editors.get(sp);
            if (editor == null) {
                editor = prefsFor(key).edit();
                editors.put(sp, editor);
            }
            // Only keys that are present get queued for removal; an editor with nothing queued is
            // still applied.
            if (sp != null && sp.contains(key)) {
                editor.remove(key);
            }
        }
        Iterator<Map.Entry<SharedPreferences, SharedPreferences.Editor>> it = editors.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<SharedPreferences, SharedPreferences.Editor> entry = it.next();
            SharedPreferences.Editor editor = entry.getValue();


            editor.apply();
        }
        // Base-class removal runs after the apply calls are issued, and apply writes to disk
        // asynchronously.
        super.remove(keyList);
    }

    public SharedPreferences prefsFor(String key) {
        SharedPreferences sp;
        if ("device_id".equals(key)
                || "install_id".equals(key) || "bd_did".equals(key)) {
            sp = defaultPrefs;
        } else {
            sp = PrefsFactory.getPreferences(context, storeConfig);
        }
        return sp;
    }

    @Override
    public String get(String key) {
        String v = prefsFor(key).getString(key, null);
        return v;
    }

    @Override
    public void put(String key, String value) {
        // Null or empty values are ignored instead of stored, so put never clears an existing
        // value.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor editor = prefsFor(key).edit();
        editor.putString(key, value);

        editor.apply();
    }
}
