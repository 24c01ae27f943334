/*
 * Declares a Binder interface to a remote game service and supplies the client-side proxy that
 * carries each call across processes. asInterface returns a same-process implementation directly
 * when the binder has one under the descriptor, and otherwise wraps the binder in
 * CosaGameSdkProxy. Each proxy method writes the descriptor token and its argument into a request
 * Parcel, calls transact with a fixed code and waits, rethrows any exception found in the reply,
 * reads the result and recycles both parcels in finally. The descriptor and codes must match the
 * service's own table. Two methods return a boolean that the service sends as an int.
 */
package com.belmeno.mgpa.vendor.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CosaGameSdk extends IInterface
{
    public static abstract class CosaGameSdkStub extends Binder implements CosaGameSdk
    {
        public static CosaGameSdk asInterface(IBinder obj)
        {
            // A null binder returns null rather than a proxy, so an unbound service shows up as
            // null.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
            if (iin != null && (iin instanceof CosaGameSdk)) {
                return (CosaGameSdk)iin;
            }
            return new CosaGameSdkProxy(obj);
        }

        public static class CosaGameSdkProxy implements CosaGameSdk
        {
            /**
             * The binder every proxy call transacts on; asInterface never passes null.
             */
            private IBinder remote;

            public CosaGameSdkProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String sendCommand(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    _data.writeString(command);
                    // Flag 0 makes this a synchronous call that waits for the reply.
                    remote.transact(110, _data, _reply, 0);
                    // The reply starts with an exception header, so readException must precede
                    // reading the result string.
                    _reply.readException();
                    String result = _reply.readString();
                    // Returning from inside try still runs finally, which recycles both parcels
                    // only after the string has been copied out.
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerClient(IBinder callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    // The caller passes a raw binder; null is written as a null binder.
                    _data.writeStrongBinder(callback);
                    remote.transact(102, _data, _reply, 0);
                    _reply.readException();
                    // The boolean comes back as an int: 0 is false and any other value, such as 1
                    // or -1, is true.
                    boolean result = _reply.readInt() != 0;
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    // No argument follows the token; the code alone selects the call.
                    remote.transact(107, _data, _reply, 0);
                    _reply.readException();
                    String result = _reply.readString();
                    return result;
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
                    _data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    remote.transact(105, _data, _reply, 0);
                    // Even with no result, release waits for the reply and checks it for an
                    // exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    remote.transact(106, _data, _reply, 0);
                    _reply.readException();
                    String result = _reply.readString();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updateGameInfo(String info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    _data.writeString(info);
                    remote.transact(103, _data, _reply, 0);
                    _reply.readException();
                    boolean result = _reply.readInt() != 0;
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public String sendCommand(String command) throws RemoteException;

    /**
     * Register client.
     */
    public boolean registerClient(IBinder callback) throws RemoteException;

    /**
     * Get info
     */
    public String getInfo() throws RemoteException;

    public void release() throws RemoteException;
    public String getVersion() throws RemoteException;

    /**
     * update game info
     */
    public boolean updateGameInfo(String args) throws RemoteException;
}
