/*
 * Forwards web events to the game by the same route as reports. In the main process
 * dispatchWebEvent is queued on the game thread. Elsewhere the event goes through the main-process
 * AIDL service, and it is skipped when no service is available.
 */
package com.tencent.weg.web.game.bridge;

import android.os.RemoteException;

import com.tencent.weg.web.api.IMainProcessAidlInterface;
import com.tencent.weg.web.api.event.WebEventReceiver;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.base.process.WebProcessService;

/**
 * 接收Web事件并转发给游戏
 */
public class GameWebEventReceiver implements WebEventReceiver {
    private static final String TAG = "GameWebEventReceiver";

    @Override
    public void onReceiveEvent(int processType, String listenerKey, String args) {
        if (AppUtil.isInMainProcess()) {
            WEGWebBridge.runOnGameThread(
                    () -> WEGWebBridge.dispatchWebEvent(processType, listenerKey, args));
        } else {
            IMainProcessAidlInterface gameUnityAidlInterface =
                    WebProcessService.getMainService();
            if (gameUnityAidlInterface != null) {
                try {
                    gameUnityAidlInterface.onReceiveEvent(processType, listenerKey, args);
                } catch (RemoteException e) {
                    // A RemoteException is only logged, so the event is lost and the caller is not
                    // told.
                    WebLog.e(TAG, "onReceiveEvent failed", e);
                }
            }
        }
    }
}
