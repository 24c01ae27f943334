/*
 * Forwards activity results to every handler held in the static mActivityMessageQueue. onCreate
 * only logs, and the other lifecycle callbacks do nothing.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

public class GooglePGSLifeCycleObserver implements ILifeCycle {

    // 用于存放所有的消息队列
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<IActivityEventHandler>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        INTLLog.i("[PGS] GooglePGSLifeCycleObserver.onCreate: skip auto init (controlled init mode)");
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("GooglePGSLifeCycleObserver onActivityResult requestCode : " + requestCode + " , resultCode : " + resultCode);
        // Walks the entries by index in key order and gives each non-null handler the same
        // requestCode, resultCode and data, so each handler decides for itself which request codes
        // concern it.
        for (int i = 0; i < mActivityMessageQueue.size(); i++) {
            IActivityEventHandler messageHandle = mActivityMessageQueue.valueAt(i);
            if (messageHandle != null) {
                messageHandle.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
