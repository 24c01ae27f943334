/*
 * Defines a binder protocol for a voice room. A caller gets an IVoiceRoomAidlInterface from
 * asInterface, and when the binder is remote each call goes through Proxy.call, which writes the
 * interface token and the arguments into a parcel and sends a transaction code. Stub.onTransact on
 * the serving side checks the token, reads the arguments back in the same order, calls the
 * implementing method and writes an int reply. Every transaction answers with exactly one int, and
 * booleans travel as 1 or 0 in both directions. Proxy and Stub share only the descriptor and the
 * transaction codes.
 */
package com.tencent.ui.demo.demoVoiceRoom.aidl;

/**
 * Binder interface of the companion app's voice room service; both processes must share the same
 * descriptor and transaction order.
 */
public interface IVoiceRoomAidlInterface extends android.os.IInterface {
    int joinVoiceRoom(String gameOpenId, String roomId) throws android.os.RemoteException;

    int leaveVoiceRoom(String roomId) throws android.os.RemoteException;

    int enableLocalAudio(boolean enable) throws android.os.RemoteException;

    int enableLocalSpeaker(boolean enable) throws android.os.RemoteException;

    boolean checkLocalSpeaker() throws android.os.RemoteException;

    int enableGlobalAudio(boolean enable) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IVoiceRoomAidlInterface {
        /**
         * Written as the interface token by every Proxy call, checked by enforceInterface and used
         * as the key for queryLocalInterface in asInterface.
         */
        private static final String DESCRIPTOR = "com.tencent.ui.demo.demoVoiceRoom.aidl.IVoiceRoomAidlInterface";
        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) to 1 + 5 = 6 in declaration order. The range
         * check in onTransact relies on joinVoiceRoom being the lowest code and enableGlobalAudio
         * the highest.
         */
        static final int TRANSACTION_joinVoiceRoom = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_leaveVoiceRoom = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_enableLocalAudio = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_enableLocalSpeaker = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_checkLocalSpeaker = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_enableGlobalAudio = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns it,
            // which lets asInterface skip the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in the same process returns the local object; a remote one is wrapped in a Proxy.
         */
        public static IVoiceRoomAidlInterface asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVoiceRoomAidlInterface))) {
                return ((IVoiceRoomAidlInterface) iin);
            }
            // Each call builds a new Proxy, which holds only the binder.
            return new IVoiceRoomAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The framework's descriptor query is answered before the range check, since its code
            // lies outside the call range.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1..6 go to Binder's default handling, so the switch below sees only
            // this interface's codes.
            if (code < TRANSACTION_joinVoiceRoom || code > TRANSACTION_enableGlobalAudio) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws before any argument is read if the caller wrote a different interface token.
            data.enforceInterface(DESCRIPTOR);
            int result;
            switch (code) {
                case TRANSACTION_joinVoiceRoom:
                    // Arguments are read in the order Proxy.call wrote them: gameOpenId first,
                    // then roomId.
                    result = this.joinVoiceRoom(data.readString(), data.readString());
                    break;
                case TRANSACTION_leaveVoiceRoom:
                    result = this.leaveVoiceRoom(data.readString());
                    break;
                case TRANSACTION_enableLocalAudio:
                    // Booleans arrive as ints, and any non-zero value counts as true.
                    result = this.enableLocalAudio(data.readInt() != 0);
                    break;
                case TRANSACTION_enableLocalSpeaker:
                    result = this.enableLocalSpeaker(data.readInt() != 0);
                    break;
                case TRANSACTION_checkLocalSpeaker:
                    // Encoded as 1 or 0 so that every reply has the same int shape;
                    // Proxy.checkLocalSpeaker turns it back into a boolean with != 0.
                    result = this.checkLocalSpeaker() ? 1 : 0;
                    break;
                default:
                    // After the range check the only code left is TRANSACTION_enableGlobalAudio,
                    // so the default branch handles it.
                    result = this.enableGlobalAudio(data.readInt() != 0);
                    break;
            }
            // The no-exception header must come before the int, because Proxy.call reads them in
            // this order.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        public static class Proxy implements IVoiceRoomAidlInterface {
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the token and the arguments in this order, calls code and reads the int reply.
             */
            private int call(int code, Object... args) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only Boolean and String arguments are handled: a Boolean becomes 1 or 0 and
                    // anything else is cast to String. For example, enableLocalAudio(true) writes
                    // the token and then the int 1.
                    for (Object arg : args) {
                        if (arg instanceof Boolean) {
                            _data.writeInt(((Boolean) arg) ? 1 : 0);
                        } else {
                            _data.writeString((String) arg);
                        }
                    }
                    // Flags 0 makes the call synchronous, so the reply is filled when transact
                    // returns.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows in the caller any exception that the remote side recorded in the
                    // reply, before the int is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int joinVoiceRoom(String gameOpenId, String roomId) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_joinVoiceRoom, gameOpenId, roomId);
            }

            @Override
            public int leaveVoiceRoom(String roomId) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_leaveVoiceRoom, roomId);
            }

            @Override
            public int enableLocalAudio(boolean enable) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_enableLocalAudio, enable);
            }

            @Override
            public int enableLocalSpeaker(boolean enable) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_enableLocalSpeaker, enable);
            }

            @Override
            public boolean checkLocalSpeaker() throws android.os.RemoteException {
                // Passes no arguments, so only the token is written. The int reply is decoded with
                // != 0, matching the 1/0 encoding in onTransact.
                return call(Stub.TRANSACTION_checkLocalSpeaker) != 0;
            }

            @Override
            public int enableGlobalAudio(boolean enable) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_enableGlobalAudio, enable);
            }
        }
    }
}
