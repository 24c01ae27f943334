package com.rallaria.pandora.srp;

/**
 * Receives the recorder's results: an event id (1 start, 2 stop, 5 lifecycle, 6 init, or the
 * caller's id), an error code and extra info.
 */
public interface OnRecordListener {
    void onRecordResult(int eventID, int errorCode, String extraInfo);
}
