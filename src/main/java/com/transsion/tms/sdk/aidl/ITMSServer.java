/*
 * Declares the calls TMSManager makes on the server and carries them over Binder. The Proxy writes
 * the interface token and the arguments into a Parcel, transacts with a numbered code, then reads
 * an exception header and a result. On the serving side, Stub.onTransact checks the token, reads
 * the arguments in the same order, calls the method and writes the reply the same way. Both sides
 * must agree on the descriptor, on each call's code and on the order and encoding of its
 * arguments. Booleans travel as ints, 1 for true and 0 for false.
 */
package com.transsion.tms.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the vendor's TMS server (the system service behind
 * com.transsion.tms.sdk.TMS_SERVER), as TMSManager calls it.
 */
public interface ITMSServer extends IInterface {
    /**
     * Interface token written at the head of each request and checked by enforceInterface on the
     * serving side; a server using another string rejects every call.
     */
    String DESCRIPTOR = "com.transsion.tms.sdk.aidl.ITMSServer";

    boolean isSupported() throws RemoteException;

    boolean applySetting(boolean wifiMode, String category) throws RemoteException;

    void clearPackage(String packageName) throws RemoteException;

    boolean setDebugMode(boolean enable) throws RemoteException;

    boolean registerCallback(ITMSCallback callback) throws RemoteException;

    boolean isInitialized() throws RemoteException;

    void releaseResources() throws RemoteException;

    void setForeground(boolean foreground) throws RemoteException;

    abstract class Stub extends Binder implements ITMSServer {
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and follow the method
         * order; a server numbered differently would run another method for the same code, e.g.
         * code 3 here is clearPackage.
         */
        static final int TRANSACTION_isSupported = 1;
        static final int TRANSACTION_applySetting = 2;
        static final int TRANSACTION_clearPackage = 3;
        static final int TRANSACTION_setDebugMode = 4;
        static final int TRANSACTION_registerCallback = 5;
        static final int TRANSACTION_isInitialized = 6;
        static final int TRANSACTION_releaseResources = 7;
        static final int TRANSACTION_setForeground = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local implementation is returned as is; a remote binder is wrapped in a Proxy.
         */
        public static ITMSServer asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            // When the server lives in this process this finds the Stub itself and calls skip
            // parceling; otherwise it is null and calls go through the Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITMSServer) {
                return (ITMSServer) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder implements; the reply is just
            // the descriptor, with no exception header.
            if (code == INTERFACE_TRANSACTION) {
                _reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the user call range, such as Binder's own ping or dump codes, are left
            // to Binder's handling.
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, _data, _reply, _flags);
            }
            // Throws SecurityException when the request's token is not DESCRIPTOR, so no method
            // runs for a caller of another interface.
            _data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_isSupported: {
                    boolean result = isSupported();
                    _reply.writeNoException();
                    // Reply layout is the exception header then the result, matching the Proxy's
                    // readException followed by readInt.
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_applySetting: {
                    // Arguments are read in the order the Proxy wrote them, the int flag and then
                    // the string; swapping either side would misread both.
                    boolean wifiMode = _data.readInt() != 0;
                    String category = _data.readString();
                    boolean result = applySetting(wifiMode, category);
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Void calls reply with only the exception header.
                case TRANSACTION_clearPackage:
                    clearPackage(_data.readString());
                    _reply.writeNoException();
                    return true;
                case TRANSACTION_setDebugMode: {
                    boolean result = setDebugMode(_data.readInt() != 0);
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // The callback arrives as a raw binder; asInterface wraps a remote one in
                    // ITMSCallback's Proxy, and a null binder becomes a null callback.
                    boolean result = registerCallback(ITMSCallback.Stub.asInterface(_data.readStrongBinder()));
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isInitialized: {
                    boolean result = isInitialized();
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_releaseResources:
                    releaseResources();
                    _reply.writeNoException();
                    return true;
                case TRANSACTION_setForeground:
                    setForeground(_data.readInt() != 0);
                    _reply.writeNoException();
                    return true;
                // A code inside the user range that matches none of the eight falls to Binder's
                // default, which returns false.
                default:
                    return super.onTransact(code, _data, _reply, _flags);
            }
        }

        /**
         * Client side of the server; each call blocks until the server returns.
         */
        private static class Proxy implements ITMSServer {
            /**
             * Binder of the server; once the server process is gone, transact throws
             * DeadObjectException, a RemoteException, to the caller.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                // Parcels come from a shared pool and go back in finally, also when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a two-way call, so the reply is filled before transact returns.
                    mRemote.transact(Stub.TRANSACTION_isSupported, _data, _reply, 0);
                    // If the reply holds an exception instead of the no-exception header, it is
                    // thrown here and no result is read.
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean applySetting(boolean wifiMode, String category) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as 1 or 0, the encoding the Stub decodes with readInt() != 0.
                    _data.writeInt(wifiMode ? 1 : 0);
                    // A null category is written as a null string and reaches the server as null.
                    _data.writeString(category);
                    mRemote.transact(Stub.TRANSACTION_applySetting, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearPackage(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_clearPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setDebugMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setDebugMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(ITMSCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback travels as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isInitialized() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isInitialized, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void releaseResources() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments and no result, yet the call still waits for the reply and its
                    // exception header.
                    mRemote.transact(Stub.TRANSACTION_releaseResources, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setForeground(boolean foreground) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // setForeground also blocks until the server has written its reply.
                    _data.writeInt(foreground ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setForeground, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
