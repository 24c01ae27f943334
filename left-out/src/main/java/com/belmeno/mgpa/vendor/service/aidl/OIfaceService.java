/*
 * Declares a Binder interface to a remote service and supplies the client-side proxy that turns
 * each Java call into a Binder transaction. asInterface picks the path: a binder that lives in
 * this process and already implements the interface is used directly, and any other binder is
 * wrapped in OIfaceServiceProxy. Every proxy method follows one sequence: obtain a request and a
 * reply Parcel, write the descriptor token and any argument, transact with a fixed code, rethrow
 * any exception the service wrote into the reply, read the result, then recycle both parcels. The
 * descriptor string and the per-method codes must match the service's side, or the call is
 * rejected or reaches a different method.
 */
package com.belmeno.mgpa.vendor.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OIfaceService extends IInterface
{
    public static abstract class OIfaceServiceStub extends Binder implements OIfaceService
    {
        public static OIfaceService asInterface(IBinder obj)
        {
            // A null binder yields null, so callers can tell that no service is bound before
            // making any call.
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder is a local Binder
            // registered under this same descriptor; for a binder from another process it returns
            // null.
            IInterface iin = obj.queryLocalInterface("com.oppo.oiface.IOIfaceService");
            if (((iin!=null)&&(iin instanceof OIfaceService))) {
                return ((OIfaceService)iin);
            }
            return new OIfaceServiceProxy(obj);
        }

        public static class OIfaceServiceProxy implements OIfaceService
        {
            /**
             * Every proxy call transacts on this binder; asInterface never passes null here.
             */
            private IBinder remote;

            public OIfaceServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return (this.remote);
            }

            /**
             * Get Info
             */
            @Override
            public String getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                // The finally block recycles both parcels even when transact or readException
                // throws, returning them to the pool.
                try {
                    // The token goes first because the receiving side checks it before reading any
                    // argument.
                    _data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
                    // Flag 0 makes this a blocking call that waits for the reply rather than a
                    // one-way call.
                    remote.transact(105, _data, _reply, 0);
                    // readException has to run before readString, since the reply begins with the
                    // exception header the service wrote.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void stopService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
                    remote.transact(104, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Update game info
             */
            @Override
            public void updateGameInfo(String gameInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
                    _data.writeString(gameInfo);
                    remote.transact(102, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Register callback
             */
            @Override
            public void registerCallback(IOIfaceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
                    // A null callback is written as a null binder; otherwise its binder is sent so
                    // the service can call back into this process.
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    remote.transact(101, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String invokeCommand(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
                    _data.writeString(command);
                    remote.transact(106, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }


    public String getStatus() throws RemoteException;
    public void stopService() throws RemoteException;

    /**
     * Update game information.
     */
    public void updateGameInfo(String args) throws RemoteException;
    public void registerCallback(IOIfaceCallback callback) throws RemoteException;

    public String invokeCommand(String action) throws RemoteException;
}
