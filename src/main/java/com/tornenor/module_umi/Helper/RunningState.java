/*
 * Holds the current stage code and broadcasts each change over EventBus as EVENT_UPDATE_BQ_INFO,
 * with the code stored in a shared BackgroundEventData.
 */
package com.tornenor.module_umi.Helper;

import updatelog.hok;

import com.tornenor.module_umi.UI.Fragments.Background.BackgroundEventData;

import java.util.concurrent.atomic.AtomicInteger;

public class RunningState {
    public static final int INIT_CODE = 0;
    public static final int UMI_INIT = 100;
    public static final int RUNNING_UNZIP = 101;
    public static final int RUNNING_UPDATE = 102;
    public static final int START_INIT_UNITY = 103;
    public static final int UNITY_READY = 104;

    private static final AtomicInteger currentState = new AtomicInteger(0);
    private static final BackgroundEventData eventData = new BackgroundEventData(0);
    private static int lastState = 0;

    public static int getCurrentState() {
        return currentState.get();
    }

    private static void setCurrentState(int code) {
        currentState.set(code);
    }

    public static void updateCurrentState(int code) {
        // Repeats are ignored: calling with 101 twice posts once, and INIT_CODE (0) as the first
        // call posts nothing.
        if (code == lastState) {
            return;
        }

        setCurrentState(code);
        lastState = code;

        // The same eventData object travels in every posted Event, so an observer reads whatever
        // state is current when its runnable runs, which may be a later one.
        eventData.setState(lastState);

        hok.launcher.info(hok.launcher.cat.common, "RunningState updateCurrentState code is : " + code);

        EventBus.getInstance().post(new Event(EventNames.EVENT_UPDATE_BQ_INFO, eventData));
    }
}
