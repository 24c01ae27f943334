package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/** Hands the game activity's results to the handlers the Google plugins wait with, by request key. */
public class GoogleLifeCycleObserver extends ActivityEventObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<IActivityEventHandler>();

    @Override
    Iterable<IActivityEventHandler> handlers() {
        return values(mActivityMessageQueue);
    }
}
