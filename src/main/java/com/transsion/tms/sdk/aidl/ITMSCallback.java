package com.transsion.tms.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback that the app registers with the vendor's TMS server; the app sends it across and
 * calls nothing on it.
 */
public interface ITMSCallback extends IInterface {
    String DESCRIPTOR = "com.transsion.tms.sdk.aidl.ITMSCallback";

    abstract class Stub extends Binder implements ITMSCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local implementation is returned as is; a remote binder is wrapped in a Proxy.
         */
        public static ITMSCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITMSCallback) {
                return (ITMSCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITMSCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
