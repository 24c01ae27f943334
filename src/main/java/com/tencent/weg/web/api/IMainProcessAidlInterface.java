/*
 * Defines the binder protocol through which one side reports, logs, forwards events, and clears,
 * writes or reads values by name on the other side. A client obtains an instance through
 * Stub.asInterface. For a remote binder, each Proxy method writes the interface token and its
 * arguments into a parcel in a fixed order and sends one of six transaction codes. Stub.onTransact
 * on the serving side checks the token, reads the arguments in that same order and calls the
 * implementation. All six calls are synchronous; only getSpValue returns data, as a string written
 * after the no-exception header.
 */
package com.tencent.weg.web.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of MainProcessService: the web process hands reports, logs and events to the\nmain process and reads and writes its stored values through it.
 */
public interface IMainProcessAidlInterface extends IInterface {
    /**
     * Written as the interface token by every Proxy method, checked by enforceInterface and used
     * by asInterface to find a local implementation.
     */
    String DESCRIPTOR = "com.tencent.weg.web.api.IMainProcessAidlInterface";

    void onReport(int strategy, String reportKey, String params) throws RemoteException;

    void onLog(int level, String tag, String content) throws RemoteException;

    void onReceiveEvent(int eventTarget, String eventName, String eventData) throws RemoteException;

    void cleanSp(String spName) throws RemoteException;

    void putSpValue(String spName, String spValue, String valueType) throws RemoteException;

    String getSpValue(String spName, String valueType, String defaultValue) throws RemoteException;

    abstract class Stub extends Binder implements IMainProcessAidlInterface {
        /**
         * Codes 1 to 6 follow the declaration order of the methods. Both processes must agree on
         * them, because a call sent under one code runs whatever method the other side maps to
         * that code.
         */
        static final int TRANSACTION_onReport = 1;
        static final int TRANSACTION_onLog = 2;
        static final int TRANSACTION_onReceiveEvent = 3;
        static final int TRANSACTION_cleanSp = 4;
        static final int TRANSACTION_putSpValue = 5;
        static final int TRANSACTION_getSpValue = 6;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly when the
            // binder lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local implementation is returned as is; a remote binder is wrapped in a Proxy.
         */
        public static IMainProcessAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for null, so a binder with no local interface under DESCRIPTOR
            // is wrapped in a Proxy.
            if (local instanceof IMainProcessAidlInterface) {
                return (IMainProcessAidlInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            // Answers the framework's descriptor query, whose code lies outside the call range.
            if (code == INTERFACE_TRANSACTION) {
                _reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION go to Binder's default
            // handling. Codes inside that range but above 6 reach the default case of the switch.
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, _data, _reply, _flags);
            }
            // Throws before any argument is read if the caller's token is not DESCRIPTOR.
            _data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onReport: {
                    // The read order must mirror Proxy.onReport: the int first, then reportKey,
                    // then params.
                    int strategy = _data.readInt();
                    String reportKey = _data.readString();
                    String params = _data.readString();
                    onReport(strategy, reportKey, params);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLog: {
                    int level = _data.readInt();
                    String tag = _data.readString();
                    String content = _data.readString();
                    onLog(level, tag, content);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReceiveEvent: {
                    // eventTarget travels as a plain int ahead of the two strings, the same order
                    // Proxy.onReceiveEvent writes them.
                    int eventTarget = _data.readInt();
                    String eventName = _data.readString();
                    String eventData = _data.readString();
                    onReceiveEvent(eventTarget, eventName, eventData);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cleanSp: {
                    // The name is the only field, matching the single writeString in
                    // Proxy.cleanSp.
                    String spName = _data.readString();
                    cleanSp(spName);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putSpValue: {
                    String spName = _data.readString();
                    // The value travels as a string together with valueType; any conversion by
                    // type is left to the implementation of putSpValue.
                    String spValue = _data.readString();
                    String valueType = _data.readString();
                    putSpValue(spName, spValue, valueType);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSpValue: {
                    String spName = _data.readString();
                    String valueType = _data.readString();
                    String defaultValue = _data.readString();
                    // defaultValue is handed to the implementation unchanged, and the reply
                    // carries whatever string it returns, null included.
                    String result = getSpValue(spName, valueType, defaultValue);
                    _reply.writeNoException();
                    // The result follows the no-exception header, the same order in which
                    // Proxy.getSpValue reads them.
                    _reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, _data, _reply, _flags);
            }
        }

        /**
         * Client side of a remote peer; each call blocks until the remote side returns.
         */
        private static class Proxy implements IMainProcessAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReport(int strategy, String reportKey, String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(strategy);
                    _data.writeString(reportKey);
                    _data.writeString(params);
                    // Flags 0 makes the call block until the serving side has run onReport and
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_onReport, _data, _reply, 0);
                    // Rethrows in the caller any exception that the serving side recorded in the
                    // reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLog(int level, String tag, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    _data.writeString(tag);
                    _data.writeString(content);
                    // Synchronous like the other calls, so each log line costs a full round trip
                    // to the serving side.
                    mRemote.transact(Stub.TRANSACTION_onLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReceiveEvent(int eventTarget, String eventName, String eventData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(eventTarget);
                    _data.writeString(eventName);
                    _data.writeString(eventData);
                    mRemote.transact(Stub.TRANSACTION_onReceiveEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cleanSp(String spName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token and the name are written, matching the single readString in
                    // the cleanSp case.
                    _data.writeString(spName);
                    mRemote.transact(Stub.TRANSACTION_cleanSp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void putSpValue(String spName, String spValue, String valueType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(spName);
                    _data.writeString(spValue);
                    // valueType is written last, after name and value, as the putSpValue case
                    // reads them.
                    _data.writeString(valueType);
                    mRemote.transact(Stub.TRANSACTION_putSpValue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSpValue(String spName, String valueType, String defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(spName);
                    _data.writeString(valueType);
                    _data.writeString(defaultValue);
                    mRemote.transact(Stub.TRANSACTION_getSpValue, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the string sits behind the exception
                    // header in the reply.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
