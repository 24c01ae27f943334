/*
 * Serves offline package management across processes over Android Binder. A caller passes an
 * IBinder to Stub.asInterface and gets back either the implementation living in its own process or
 * a Proxy. Each Proxy method writes the interface token and its arguments into pooled Parcels,
 * calls transact with a fixed code, then reads an exception marker and any result. On the serving
 * side, Stub.onTransact checks the token, reads the arguments, calls the abstract method a
 * concrete subclass supplies, and writes the reply. The transaction codes and the write order in
 * each Proxy method must match the read order of the matching case exactly, or values are read
 * from the wrong offsets.
 */
package com.tencent.weg.web.offlinepackage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.tencent.weg.web.offlinepackage.entities.OfflinePackageResponse;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;
import java.util.List;

/**
 * Binder interface of OfflinePackageService, which keeps the offline packages in its own process.
 */
public interface IOfflinePackageService extends IInterface {
    /**
     * Written at the head of every Proxy call and checked by enforceInterface, and also the key
     * that attachInterface registers and queryLocalInterface looks up, so both sides must use the
     * identical string or calls are rejected and local lookups fail.
     */
    String DESCRIPTOR = "com.tencent.weg.web.offlinepackage.IOfflinePackageService";

    /**
     * The logger crosses the process boundary as a binder, so the service receives a handle that
     * calls back into the caller's logger rather than a copy of it; a null logger arrives as null.
     */
    void init(IOfflinePackageLogger logger) throws RemoteException;

    void release() throws RemoteException;

    boolean cleanAllPackage() throws RemoteException;

    boolean cleanPackage(String packageName) throws RemoteException;

    String getConfig() throws RemoteException;

    void setConfig(String config) throws RemoteException;

    /**
     * May come back null as well as empty: writeTypedList and createTypedArrayList carry a null
     * list through as null.
     */
    List<PackageInfo> getPackageList() throws RemoteException;

    boolean isEnable() throws RemoteException;

    void setEnable(boolean enable) throws RemoteException;

    void setPackageEnable(String packageName, boolean enable) throws RemoteException;

    boolean isPackageExist(String packageName) throws RemoteException;

    void preloadPackage(String packageName) throws RemoteException;

    void tryDownloadPackage(String packageName) throws RemoteException;

    void setUseOptimizedCache(boolean enable) throws RemoteException;

    /**
     * May return null; the reply carries a 1 or 0 presence flag ahead of the parcelled response so
     * that null survives the trip.
     */
    OfflinePackageResponse tryGetResource(String packageName, String resourceKey, String firstLoadHtml) throws RemoteException;

    abstract class Stub extends Binder implements IOfflinePackageService {
        /**
         * The numbering starts at 1, which equals Binder.FIRST_CALL_TRANSACTION, so every code
         * falls inside the user range checked in onTransact; Proxy and onTransact must agree on
         * each value.
         */
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_release = 2;
        static final int TRANSACTION_cleanAllPackage = 3;
        static final int TRANSACTION_cleanPackage = 4;
        static final int TRANSACTION_getConfig = 5;
        static final int TRANSACTION_setConfig = 6;
        static final int TRANSACTION_getPackageList = 7;
        static final int TRANSACTION_isEnable = 8;
        static final int TRANSACTION_setEnable = 9;
        static final int TRANSACTION_setPackageEnable = 10;
        static final int TRANSACTION_isPackageExist = 11;
        static final int TRANSACTION_preloadPackage = 12;
        static final int TRANSACTION_tryDownloadPackage = 13;
        static final int TRANSACTION_setUseOptimizedCache = 14;
        static final int TRANSACTION_tryGetResource = 15;

        /**
         * attachInterface stores this object under DESCRIPTOR, which is what lets asInterface hand
         * back this same object, without any parcelling, when asked from within this process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local implementation is returned as is; a remote binder is wrapped in a Proxy.
         */
        public static IOfflinePackageService asInterface(IBinder binder) {
            // A null binder yields null, so callers must check the result before use.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder belongs to this
            // process; for a binder from another process it returns null and the call falls
            // through to building a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOfflinePackageService) {
                return (IOfflinePackageService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's request for the descriptor; it is answered
            // before enforceInterface because the request carries no token.
            if (code == INTERFACE_TRANSACTION) {
                _reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION are framework
            // transactions, such as ping or dump, that Binder handles itself.
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, _data, _reply, _flags);
            }
            // Rejects the call when the token written by writeInterfaceToken differs from
            // DESCRIPTOR, and moves the read position past the token so the arguments below are
            // read from the right place.
            _data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_init: {
                    // readStrongBinder returns the caller's logger binder; the logger Stub turns
                    // it into a proxy, or into the local object when the logger lives in this
                    // process.
                    IOfflinePackageLogger logger = IOfflinePackageLogger.Stub.asInterface(_data.readStrongBinder());
                    init(logger);
                    // writeNoException writes the zero header that Proxy.readException consumes;
                    // it must precede any result so the client finds each result at the expected
                    // offset.
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    release();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cleanAllPackage: {
                    boolean result = cleanAllPackage();
                    _reply.writeNoException();
                    // Booleans travel as int 1 or 0; the Proxy side treats any nonzero value as
                    // true.
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cleanPackage: {
                    String packageName = _data.readString();
                    boolean result = cleanPackage(packageName);
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getConfig: {
                    String result = getConfig();
                    _reply.writeNoException();
                    _reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setConfig: {
                    String config = _data.readString();
                    setConfig(config);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPackageList: {
                    List<PackageInfo> result = getPackageList();
                    _reply.writeNoException();
                    // writeTypedList writes a count and then each PackageInfo through its own
                    // writeToParcel; a null list is written as count -1, which
                    // createTypedArrayList turns back into null.
                    _reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_isEnable: {
                    boolean result = isEnable();
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setEnable: {
                    // Nonzero means true, mirroring the 1 or 0 the Proxy writes.
                    boolean enable = _data.readInt() != 0;
                    setEnable(enable);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPackageEnable: {
                    String packageName = _data.readString();
                    // Arguments are read in the order Proxy.setPackageEnable writes them: the name
                    // first, then the flag; swapping the two would read the name's bytes as the
                    // flag.
                    boolean enable = _data.readInt() != 0;
                    setPackageEnable(packageName, enable);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPackageExist: {
                    String packageName = _data.readString();
                    boolean result = isPackageExist(packageName);
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_preloadPackage: {
                    String packageName = _data.readString();
                    preloadPackage(packageName);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_tryDownloadPackage: {
                    String packageName = _data.readString();
                    tryDownloadPackage(packageName);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setUseOptimizedCache: {
                    boolean enable = _data.readInt() != 0;
                    setUseOptimizedCache(enable);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_tryGetResource: {
                    String packageName = _data.readString();
                    String resourceKey = _data.readString();
                    // The three strings are read in the order written; any of them may be null
                    // because writeString and readString carry null through.
                    String firstLoadHtml = _data.readString();
                    OfflinePackageResponse result = tryGetResource(packageName, resourceKey, firstLoadHtml);
                    _reply.writeNoException();
                    // The presence flag lets a null result cross the boundary: 0 alone for null, 1
                    // followed by the object's fields otherwise.
                    if (result != null) {
                        _reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                        // return value, so it may release resources held only for this reply; a
                        // Parcelable that ignores the flag writes the same bytes.
                        result.writeToParcel(_reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        _reply.writeInt(0);
                    }
                    return true;
                }
                // In-range codes with no case, for example 16, go to Binder, which reports them as
                // not handled.
                default:
                    return super.onTransact(code, _data, _reply, _flags);
            }
        }

        /**
         * Client side of a remote peer; each call blocks until the remote side returns.
         */
        private static class Proxy implements IOfflinePackageService {
            /**
             * The binder from the other process; asBinder returns it, so passing a Proxy back
             * across processes sends the original binder rather than a wrapper.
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
            public void init(IOfflinePackageLogger logger) throws RemoteException {
                // Parcels come from a shared pool; the finally block returns both even when
                // transact or readException throws, and skipping it would leak pool entries on
                // every failed call.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null logger is written as a null binder, which the Stub side's asInterface
                    // maps back to null.
                    _data.writeStrongBinder(logger != null ? logger.asBinder() : null);
                    // Flag 0 makes this a two-way call, so _reply already holds the service's
                    // answer when the next line reads it.
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    // readException rethrows here an exception the service recorded in the reply
                    // header, and otherwise consumes the zero written by writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean cleanAllPackage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cleanAllPackage, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException has consumed the header; reading
                    // it first would take the header's zero as false.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean cleanPackage(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_cleanPackage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConfig, _data, _reply, 0);
                    _reply.readException();
                    // May return null, since the Stub writes whatever getConfig returned, null
                    // included.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfig(String config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(config);
                    mRemote.transact(Stub.TRANSACTION_setConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PackageInfo> getPackageList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPackageList, _data, _reply, 0);
                    _reply.readException();
                    // Each PackageInfo is rebuilt through its CREATOR; a count of -1 from a null
                    // list on the service side yields null here.
                    return _reply.createTypedArrayList(PackageInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isEnable, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match the readInt() != 0 test in onTransact.
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setEnable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPackageEnable(String packageName, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Written after the name, matching the read order in the setPackageEnable
                    // case.
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setPackageEnable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPackageExist(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isPackageExist, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void preloadPackage(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_preloadPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void tryDownloadPackage(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_tryDownloadPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUseOptimizedCache(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setUseOptimizedCache, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public OfflinePackageResponse tryGetResource(String packageName, String resourceKey, String firstLoadHtml) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(resourceKey);
                    // Written in the same order the tryGetResource case reads them: package name,
                    // resource key, then first-load HTML.
                    _data.writeString(firstLoadHtml);
                    mRemote.transact(Stub.TRANSACTION_tryGetResource, _data, _reply, 0);
                    _reply.readException();
                    // The presence flag is read first: if the service returned null the Stub wrote
                    // 0, so this returns null without touching CREATOR; a 1 means the response
                    // fields follow and CREATOR rebuilds them.
                    return _reply.readInt() != 0 ? OfflinePackageResponse.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
