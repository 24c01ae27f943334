package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/** Hands the game activity's results to the handlers the Twitter plugins wait with, by request key. */
public class TwitterLifeCycleObserver extends ActivityEventObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<IActivityEventHandler>();

    @Override
    Iterable<IActivityEventHandler> handlers() {
        return values(mActivityMessageQueue);
    }
}
