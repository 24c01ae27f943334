/*
 * Stand-in for the store app SDK's (tmsecurelite, not served by any registry) reply callback of the
 * download service.
 */
package com.tencent.tmsecurelite.base;

import android.os.Message;
import android.os.RemoteException;

public abstract class TmsCallbackExStub {
    public abstract void onCallback(Message msg) throws RemoteException;
}
