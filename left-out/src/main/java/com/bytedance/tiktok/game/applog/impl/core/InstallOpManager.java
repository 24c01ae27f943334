/*
 * Shares install-related values across processes through SharedPreferences and a content URI.
 * putValue saves a value under key, "_" and aid, then notifies observers of a URI that carries
 * key, aid and value. observe registers one content observer per manager on its first call. It
 * then adds the listener to a static per-key list and calls it at once with the current value.
 * That value comes from the static values map, or from preferences when the map has none.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.bdinstall.BDInstallProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InstallOpManager {
    /**
     * Both maps are static and shared by every instance. observe reads values as key to current
     * value, and listeners holds the listeners it added for each key.
     */
    public static final ConcurrentHashMap values = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap listeners = new ConcurrentHashMap<>();
    /**
     * Builds a manager from the Context passed as the first argument, and getInstance casts
     * whatever the factory returns.
     */
    public static final InstallOpManagerFactory FACTORY = new InstanceFactory() {
        @Override
        public final Object create(Object[] args) {
            return new InstallOpManager((Context) args[0]);
        }
    };

    public final Context context;
    /**
     * Flipped once by the first observe, so each manager registers its content observer at most
     * once.
     */
    public final AtomicBoolean registered = new AtomicBoolean(false);

    public interface ValueChangeListener {
        void onValueChanged(String value, String appId);
    }

    public static InstallOpManager getInstance(Context context) {
        return (InstallOpManager) FACTORY.get(context);
    }

    @SuppressLint({"ApplySharedPref"})
    public final void putValue(final String aid, final String key, final String value) {
        try {
            // apply writes asynchronously. The stored key joins key and aid, so key "op" with aid
            // "10" is stored as "op_10".
            this.context.getSharedPreferences("ug_install_op_pref", 0).edit().putString(key + "_" + aid, value).apply();
            Uri uri = BDInstallProvider.a(this.context);
            // Without a provider URI nothing is notified, but the value has already been saved.
            if (uri == null) {
                return;
            }
            final Uri changeUri = uri.buildUpon().appendQueryParameter("key", key).appendQueryParameter("aid", aid)
                    .appendQueryParameter("value", value).build();
            // A single-element array lets the anonymous Runnable keep its retry count across
            // reposts.
            final int[] count = new int[1];
            // notify observers; a failed notification is retried up to four times, one second apart
            new Runnable() {
                @Override
                public final void run() {
                    try {
                        InstallOpManager.this.context.getContentResolver().notifyChange(changeUri, null);
                    } catch (Exception e) {
                        // The first attempt runs on the calling thread, and only the retries are
                        // posted to the Handler that HandlerProvider gives for aid.
                        if (++count[0] <= 4) {
                            int flag = Constants.flag;
                            HandlerProvider.get(aid).postDelayed(this, 1000L);
                        }
                    }
                }
            }.run();
        } catch (Exception e) {
            e.printStackTrace();
            int flag = Constants.flag;
        }
    }

    public final void observe(String aid, String key, ValueChangeListener listener) {
        if (this.registered.compareAndSet(false, true)) {
            Uri uri = BDInstallProvider.a(this.context);
            if (uri != null) {
                ContentResolver cr = this.context.getContentResolver();
                ConcurrentHashMap handlers = HandlerProvider.handlers;
                String handlerKey;
                Set keys;
                // Takes any first key from the handler map, or null when the map is empty, and
                // observer callbacks are delivered on the Handler that HandlerProvider returns for
                // it.
                if (handlers != null && handlers.size() != 0 && (keys = ((AbstractMap) handlers).keySet()) != null && keys.size() > 0) {
                    handlerKey = (String) keys.iterator().next();
                } else {
                    handlerKey = null;
                }
                Handler handler = HandlerProvider.get(handlerKey);
                cr.registerContentObserver(uri, true, new InstallObserver(this, handler));
            }
        }
        // An empty key still registers the observer but adds no listener.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (this) {
            ConcurrentHashMap listenerMap = InstallOpManager.listeners;
            List l = (List) listenerMap.get(key);
            if (l == null) {
                l = new ArrayList<>();
                listenerMap.put(key, l);
            }
            // The listener is kept even when no value exists yet. It is called right away only
            // when a value is found.
            l.add(listener);
            ConcurrentHashMap valueMap = InstallOpManager.values;
            if (!valueMap.containsKey(key)) {
                // fall back to the value persisted by an earlier putValue
                String v = this.context.getSharedPreferences("ug_install_op_pref", 0).getString(key + "_" + aid, null);
                // An empty stored value calls nothing.
                if (!TextUtils.isEmpty(v) && listener != null) {
                    listener.onValueChanged(v, aid);
                }
                return;
            }
            String v2 = (String) valueMap.get(key);
            if (listener != null) {
                listener.onValueChanged(v2, aid);
            }
        }
    }

    public InstallOpManager(Context context) {
        this.context = context;
    }
}
