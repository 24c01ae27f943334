/*
 * Defines a one-method binder callback through which a string result is passed back to the side
 * that created it. The receiver implements Stub, and the sender gets an IJSCallback from
 * Stub.asInterface. When the binder belongs to another process, Proxy packs each onCallback call
 * into a parcel as the token plus the string and sends it under TRANSACTION_onCallback.
 * Stub.onTransact unpacks it before the implementation runs. The sender blocks until the
 * receiver's onCallback returns.
 */
package com.tencent.weg.web.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that carries the result of a script run in the web process back to its caller.
 */
public interface IJSCallback extends IInterface {
    String DESCRIPTOR = "com.tencent.weg.web.api.IJSCallback";

    void onCallback(String result) throws RemoteException;

    abstract class Stub extends Binder implements IJSCallback {
        /**
         * Equal to FIRST_CALL_TRANSACTION; Proxy and Stub must use the same value.
         */
        static final int TRANSACTION_onCallback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local implementation is returned as is; a remote binder is wrapped in a Proxy.
         */
        public static IJSCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IJSCallback) {
                return (IJSCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                _reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the call range go to Binder's default handling. Codes inside it other
            // than TRANSACTION_onCallback fall to the default case below.
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, _data, _reply, _flags);
            }
            // Throws before the string is read if the token the Proxy wrote differs from
            // DESCRIPTOR.
            _data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onCallback: {
                    String result = _data.readString();
                    onCallback(result);
                    // The reply holds only the no-exception header, which Proxy.onCallback reads
                    // back with readException.
                    _reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, _data, _reply, _flags);
            }
        }

        /**
         * Client side of a remote peer; each call blocks until the remote side returns.
         */
        private static class Proxy implements IJSCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCallback(String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(result);
                    // Flags 0 makes the call synchronous rather than one-way, so a failure on the
                    // receiving side comes back through readException.
                    mRemote.transact(Stub.TRANSACTION_onCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels are recycled even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
