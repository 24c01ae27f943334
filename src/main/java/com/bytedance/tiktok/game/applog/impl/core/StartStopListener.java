/*
 * Receives start and stop notifications through onStart and onStop.
 */
package com.bytedance.tiktok.game.applog.impl.core;

public interface StartStopListener {
    void onStart();

    void onStop();
}
