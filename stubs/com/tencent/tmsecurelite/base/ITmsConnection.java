/*
 * Stand-in for the store app SDK's (tmsecurelite, not served by any registry) connection to the store
 * app's download service. Called members only.
 */
package com.tencent.tmsecurelite.base;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITmsConnection extends IInterface {
    String DESCRIPTOR = "com.tencent.tmsecurelite.base.ITmsConnection";

    /**
     * Sends command cmd with its data; the service answers later through callback. Returns 0 when
     * the service took the command.
     */
    int sendTmsCallback(int cmd, Bundle data, TmsCallbackExStub callback) throws RemoteException;
}
