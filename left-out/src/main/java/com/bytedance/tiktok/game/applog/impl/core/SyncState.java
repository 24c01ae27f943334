package com.bytedance.tiktok.game.applog.impl.core;

import android.accounts.Account;
import android.content.SharedPreferences;

/**
 * Mutable holder that pairs a name, SharedPreferences, Account, StoreConfig and an enabled flag;
 * the getters return the fields as set, which are null or false until assigned.
 */
public final class SyncState {
    public String name;

    public SharedPreferences prefs;

    public Account account;

    public StoreConfig storeConfig;

    public boolean enabled;

    public Account getAccount() {
        return account;
    }

    public StoreConfig getStoreConfig() {
        return storeConfig;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
