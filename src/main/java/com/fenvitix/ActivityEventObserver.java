/*
 * Subclasses supply handlers(), usually a snapshot of a static queue that a plugin fills. The two
 * forwarding callbacks walk that snapshot and skip null entries. Every other lifecycle callback
 * does nothing.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;

/**
 * The part the channel lifecycle observers share: each hands the game activity's results and its
 * destruction to the handlers its plugin registered in its queue.
 */
abstract class ActivityEventObserver implements ILifeCycle {
    /**
     * Called again on each dispatch, so handlers registered between two events are seen by the
     * later one.
     */
    abstract Iterable<IActivityEventHandler> handlers();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler list is built before the loop starts, so a handler that changes its queue
        // during the call does not disturb this loop.
        for (IActivityEventHandler h : handlers()) {
            if (h != null) {
                h.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        for (IActivityEventHandler h : handlers()) {
            if (h != null) {
                h.onDestroy();
            }
        }
    }

    /**
     * Copies the values in index order into a new list. The loop then iterates the copy, not the
     * live SparseArray.
     */
    static Iterable<IActivityEventHandler> values(android.util.SparseArray<IActivityEventHandler> queue) {
        java.util.List<IActivityEventHandler> list = new java.util.ArrayList<>();
        for (int i = 0; i < queue.size(); i++) {
            list.add(queue.valueAt(i));
        }
        return list;
    }

    /**
     * The remaining callbacks are empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
