/*
 * Stand-in for the store app SDK's (tmsecurelite, not served by any registry) service lookup. The store
 * app is not here: its service intent resolves to nothing installed, and a binder that is no store
 * connection gets a connection that answers "not available" to every command.
 */
package com.tencent.tmsecurelite.commom;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.tencent.tmsecurelite.base.ITmsConnection;
import com.tencent.tmsecurelite.base.TmsCallbackExStub;

public class ServiceManager {
    public static final String ACTION_TMS_SERVICE = "com.tencent.tmsecurelite.TMS_SERVICE";
    /** Answer of the stand-in connection: the store is not available. */
    public static final int ERR_NOT_AVAILABLE = -1;

    public static Intent getTmsIntent(int version) {
        Intent intent = new Intent(ACTION_TMS_SERVICE);
        intent.setPackage("com.tencent.tmsecurelite");
        intent.putExtra("version", version);
        return intent;
    }

    public static ITmsConnection getTmsConnection(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(ITmsConnection.DESCRIPTOR);
        if (local instanceof ITmsConnection) {
            return (ITmsConnection) local;
        }
        return new ITmsConnection() {
            @Override
            public int sendTmsCallback(int cmd, Bundle data, TmsCallbackExStub callback) {
                return ERR_NOT_AVAILABLE;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
