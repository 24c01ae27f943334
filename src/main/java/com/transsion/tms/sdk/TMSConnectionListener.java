package com.transsion.tms.sdk;

/**
 * What TMSManager.connect reports: the vendor's TMS server bound and initialised, not bound, or gone.
 */
public interface TMSConnectionListener {
    void onConnected();

    void onServerBindFail();

    void onDisconnected();
}
