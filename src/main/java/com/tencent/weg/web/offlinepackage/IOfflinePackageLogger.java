/*
 * Defines a Binder interface through which the offline package component logs text with a tag at
 * four levels and reports named JSON events. Stub is the receiving side: it attaches the
 * descriptor, and onTransact maps each transaction code to one method, reading two strings. Proxy
 * is the sending side: each call writes the interface token and the two strings into a Parcel,
 * makes a blocking transact and rethrows any exception carried back in the reply. asInterface
 * returns the local object when the binder lives in this process and a Proxy otherwise. Default
 * accepts every call and does nothing.
 */
package com.tencent.weg.web.offlinepackage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOfflinePackageLogger extends IInterface {
    /**
     * Written as the interface token by Proxy, checked by Stub and used for local lookup, so both
     * sides must use the same string.
     */
    String DESCRIPTOR = "com.tencent.weg.web.offlinepackage.IOfflinePackageLogger";

    void d(String msg, String level_tag) throws RemoteException;

    void e(String msg, String level_tag) throws RemoteException;

    void i(String msg, String level_tag) throws RemoteException;

    void onEvent(String name, String json) throws RemoteException;

    void w(String msg, String level_tag) throws RemoteException;

    abstract class Stub extends Binder implements IOfflinePackageLogger {
        /**
         * Stub and Proxy share these codes, so changing one side alone sends calls to the wrong
         * method. All codes lie from 1 up, which is FIRST_CALL_TRANSACTION, so each of them gets
         * the token check in onTransact.
         */
        static final int TRANSACTION_d = 2;
        static final int TRANSACTION_e = 4;
        static final int TRANSACTION_i = 1;
        static final int TRANSACTION_onEvent = 5;
        static final int TRANSACTION_w = 3;

        public Stub() {
            // Makes queryLocalInterface return this object for DESCRIPTOR, which is how
            // asInterface avoids wrapping a binder from the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IOfflinePackageLogger asInterface(IBinder binder) {
            IInterface result;
            // A null binder gives null rather than a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder has no local interface, so it is wrapped in a Proxy that sends each
            // call through transact.
            if (localInterface == null || !(localInterface instanceof IOfflinePackageLogger)) {
                result = new Proxy(binder);
            } else {
                result = (IOfflinePackageLogger) localInterface;
            }
            return (IOfflinePackageLogger) result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user transaction codes carry a token; enforceInterface throws SecurityException
            // if the caller wrote a different descriptor.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Answers the built-in descriptor query by replying with the descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code != TRANSACTION_i) {
                if (code != TRANSACTION_d) {
                    if (code != TRANSACTION_w) {
                        if (code != TRANSACTION_e) {
                            if (code != TRANSACTION_onEvent) {
                                // Codes this interface does not know are passed to Binder's
                                // default handling.
                                return super.onTransact(code, data, reply, flags);
                            }
                            // The two strings are read in the same order as the Proxy writes them:
                            // first the name or message, then the JSON or tag.
                            onEvent(data.readString(), data.readString());
                            // Marks a successful reply; Proxy's readException reads this marker
                            // before returning.
                            reply.writeNoException();
                            return true;
                        }
                        e(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    w(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                d(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            } else {
                i(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IOfflinePackageLogger {
            /**
             * Binder of the remote Stub; every call on this Proxy is sent through it.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void d(String msg, String level_tag) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    data.writeString(level_tag);
                    // Flag 0 makes a synchronous call, so this blocks until the remote d returns.
                    // readException then rethrows any exception the remote side wrote.
                    this.mRemote.transact(IOfflinePackageLogger.Stub.TRANSACTION_d, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void e(String msg, String level_tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    data.writeString(level_tag);
                    this.mRemote.transact(IOfflinePackageLogger.Stub.TRANSACTION_e, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void i(String msg, String level_tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    data.writeString(level_tag);
                    // Uses code 1, which Stub routes to its i.
                    this.mRemote.transact(IOfflinePackageLogger.Stub.TRANSACTION_i, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEvent(String name, String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeString(json);
                    // Sends name and json under code 5, which Stub routes to onEvent.
                    this.mRemote.transact(IOfflinePackageLogger.Stub.TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void w(String msg, String level_tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    data.writeString(level_tag);
                    this.mRemote.transact(IOfflinePackageLogger.Stub.TRANSACTION_w, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation. asBinder returns null, so it cannot be passed over Binder.
     */
    class Default implements IOfflinePackageLogger {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void d(String msg, String level_tag) {
        }

        @Override
        public void e(String msg, String level_tag) {
        }


        @Override
        public void i(String msg, String level_tag) {
        }

        @Override
        public void onEvent(String name, String json) {
        }

        @Override
        public void w(String msg, String level_tag) {
        }
    }
}
