/*
 * Callbacks reporting voice-room state changes and error codes as integers.
 */
package com.interfaces;

public interface IVoiceRoomCallBack {
    public void onRoomStateChanged(int state);

    public void onRoomErrorReceived(int errorCode);
}
