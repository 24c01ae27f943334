package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/** Hands the game activity's results to the handlers the QQ plugin waits with, by request key. */
public class QQLifeCycleObserver extends ActivityEventObserver {
    public static SparseArray<IActivityEventHandler> mQQMessageQueue = new SparseArray<IActivityEventHandler>();

    @Override
    Iterable<IActivityEventHandler> handlers() {
        return values(mQQMessageQueue);
    }
}
