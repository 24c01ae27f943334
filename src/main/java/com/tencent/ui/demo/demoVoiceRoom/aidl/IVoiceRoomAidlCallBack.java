/*
 * Binder IPC contract for two notifications, join and leave, each carrying an int code. A receiver
 * extends Stub, whose onTransact unpacks each incoming Parcel and calls the matching method. A
 * sender gets an instance from asInterface: the local object when the binder is in the same
 * process, otherwise a Proxy that packs each call into Parcels and sends it. Both ends must share
 * the descriptor string and the transaction numbers. A process-wide default implementation held on
 * Proxy takes the call when transact returns false.
 */
package com.tencent.ui.demo.demoVoiceRoom.aidl;

public interface IVoiceRoomAidlCallBack extends android.os.IInterface {
    void joinCallBack(int code) throws android.os.RemoteException;

    void leaveCallBack(int code) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IVoiceRoomAidlCallBack {
        /**
         * Interface token that the proxy writes first and enforceInterface checks on receipt; a
         * mismatch makes the receiving side reject the call, so both processes must use this exact
         * string.
         */
        private static final String DESCRIPTOR = "com.tencent.ui.demo.demoVoiceRoom.aidl.IVoiceRoomAidlCallBack";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and only the number travels, so their
         * order must match on both ends.
         */
        static final int TRANSACTION_joinCallBack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_leaveCallBack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it for same-process callers, skipping parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVoiceRoomAidlCallBack asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVoiceRoomAidlCallBack))) {
                return ((IVoiceRoomAidlCallBack) iin);
            }
            return new IVoiceRoomAidlCallBack.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query with the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_joinCallBack: {
                    // Reads in the order the proxy wrote: the token first, then the int code.
                    // writeNoException tells the proxy's readException that the call completed
                    // normally.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.joinCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_leaveCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.leaveCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IVoiceRoomAidlCallBack {
            /**
             * Shared by all proxies; it is set at most once, through setDefaultImpl.
             */
            public static IVoiceRoomAidlCallBack sDefaultImpl;
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void joinCallBack(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // Flags 0 make this a blocking call that waits for the reply. If transact
                    // returns false and a default implementation is set, the call goes to that
                    // default instead. Otherwise readException rethrows any exception the receiver
                    // wrote back.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_joinCallBack, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().joinCallBack(code);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool via obtain, so they are recycled on every
                    // path, including exceptions and the early return after the default
                    // implementation.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void leaveCallBack(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // Same sequence as joinCallBack, using the leave transaction code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_leaveCallBack, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().leaveCallBack(code);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IVoiceRoomAidlCallBack impl) {
            // Accepts only the first non-null implementation; later calls, and null, return false
            // and keep the existing one.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVoiceRoomAidlCallBack getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: both methods ignore the code, and asBinder returns null, so it has no
     * binder to pass across processes.
     */
    class Default implements IVoiceRoomAidlCallBack {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void joinCallBack(int code) {
        }

        @Override
        public void leaveCallBack(int code) {
        }
    }
}
