/*
 * Defines the binder protocol with which one process controls the web views of another. It
 * prepares and pre-creates pages; loads, reloads and closes them by webId; broadcasts or targets
 * events; runs scripts; and fetches screenshots. A client gets an instance from Stub.asInterface.
 * For a remote binder, each Proxy method writes the interface token and its arguments into a
 * parcel, sends one of seventeen transaction codes synchronously and reads back the exception
 * header and any result. Stub.onTransact on the serving side checks the token, reads the same
 * fields in the same order and calls the implementation. PageStartupParams and Bitmap values cross
 * as an int presence flag followed by the object. Script results come back through an IJSCallback
 * binder that the caller passes in.
 */
package com.tencent.weg.web.api;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.tencent.weg.web.api.startup.PageStartupParams;
import java.util.Map;

/**
 * Binder interface of WebProcessService: the main process drives the web views that live in the web\nprocess through it.
 */
public interface IWebProcessAidlInterface extends IInterface {
    /**
     * Serves as the interface token on every call, as the descriptor reported to
     * INTERFACE_TRANSACTION and as the key asInterface looks up locally.
     */
    String DESCRIPTOR = "com.tencent.weg.web.api.IWebProcessAidlInterface";

    void release() throws RemoteException;

    void enableInnerLog(boolean enable) throws RemoteException;

    void prepareWebView(int startupParams, String url) throws RemoteException;

    void setWebContentsDebuggingEnabled(boolean enabled) throws RemoteException;

    boolean isDebugEntryVisible(int webId) throws RemoteException;

    void preCreate(PageStartupParams pageStartupParams) throws RemoteException;

    void clearPreparedWebView() throws RemoteException;

    void sendEventToAllWebView(String eventName, String eventData) throws RemoteException;

    void sendEventToTargetWebView(int webId, String eventName, String eventData) throws RemoteException;

    void setMultiLanguageConfig(Map config) throws RemoteException;

    void injectData(String data) throws RemoteException;

    void toggleDebugEntryVisible(int webId, boolean visible) throws RemoteException;

    void loadUrl(int webId, String url) throws RemoteException;

    void reload(int webId) throws RemoteException;

    void closePage(int webId) throws RemoteException;

    void executeJavaScript(int webId, String script, IJSCallback callback) throws RemoteException;

    Bitmap getScreenshot(int webId) throws RemoteException;

    abstract class Stub extends Binder implements IWebProcessAidlInterface {
        /**
         * Codes 1 to 17 follow method declaration order and must be identical in both processes. A
         * call sent under one code runs whichever method the other side maps to it.
         */
        static final int TRANSACTION_release = 1;
        static final int TRANSACTION_enableInnerLog = 2;
        static final int TRANSACTION_prepareWebView = 3;
        static final int TRANSACTION_setWebContentsDebuggingEnabled = 4;
        static final int TRANSACTION_isDebugEntryVisible = 5;
        static final int TRANSACTION_preCreate = 6;
        static final int TRANSACTION_clearPreparedWebView = 7;
        static final int TRANSACTION_sendEventToAllWebView = 8;
        static final int TRANSACTION_sendEventToTargetWebView = 9;
        static final int TRANSACTION_setMultiLanguageConfig = 10;
        static final int TRANSACTION_injectData = 11;
        static final int TRANSACTION_toggleDebugEntryVisible = 12;
        static final int TRANSACTION_loadUrl = 13;
        static final int TRANSACTION_reload = 14;
        static final int TRANSACTION_closePage = 15;
        static final int TRANSACTION_executeJavaScript = 16;
        static final int TRANSACTION_getScreenshot = 17;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface hand back this object itself inside
            // one process, with no parcels involved.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local implementation is returned as is; a remote binder is wrapped in a Proxy.
         */
        public static IWebProcessAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A null local interface fails instanceof, so only a binder without a local
            // implementation reaches the Proxy.
            if (local instanceof IWebProcessAidlInterface) {
                return (IWebProcessAidlInterface) local;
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
                // Answers the framework's descriptor query before the range check, since its code
                // lies outside the call range.
                _reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the call range go to Binder's default handling. Codes inside it but
            // above 17 reach the default case of the switch.
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, _data, _reply, _flags);
            }
            // Throws before anything is read if the caller's token is not DESCRIPTOR.
            _data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_release: {
                    release();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableInnerLog: {
                    // Booleans cross as ints; any non-zero value counts as true, matching the 1 or
                    // 0 that the Proxy writes.
                    boolean enable = _data.readInt() != 0;
                    enableInnerLog(enable);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prepareWebView: {
                    // startupParams is a plain int here, read before url in the order
                    // Proxy.prepareWebView wrote them.
                    int startupParams = _data.readInt();
                    String url = _data.readString();
                    prepareWebView(startupParams, url);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWebContentsDebuggingEnabled: {
                    boolean enabled = _data.readInt() != 0;
                    setWebContentsDebuggingEnabled(enabled);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDebugEntryVisible: {
                    int webId = _data.readInt();
                    boolean result = isDebugEntryVisible(webId);
                    _reply.writeNoException();
                    // true is sent as 1 and false as 0 after the exception header;
                    // Proxy.isDebugEntryVisible reads it back with != 0.
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_preCreate: {
                    // A leading 0 means the caller passed null and no object follows. Otherwise
                    // PageStartupParams.CREATOR rebuilds the object from the bytes that follow the
                    // 1.
                    PageStartupParams pageStartupParams = _data.readInt() != 0 ? PageStartupParams.CREATOR.createFromParcel(_data) : null;
                    preCreate(pageStartupParams);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearPreparedWebView: {
                    clearPreparedWebView();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendEventToAllWebView: {
                    String eventName = _data.readString();
                    String eventData = _data.readString();
                    sendEventToAllWebView(eventName, eventData);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendEventToTargetWebView: {
                    int webId = _data.readInt();
                    String eventName = _data.readString();
                    String eventData = _data.readString();
                    sendEventToTargetWebView(webId, eventName, eventData);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMultiLanguageConfig: {
                    // Rebuilds the map that Proxy.setMultiLanguageConfig wrote with writeMap,
                    // using this class's loader for any values that need one.
                    Map config = _data.readHashMap(getClass().getClassLoader());
                    setMultiLanguageConfig(config);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_injectData: {
                    String data = _data.readString();
                    injectData(data);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toggleDebugEntryVisible: {
                    int webId = _data.readInt();
                    // webId is read before the flag, mirroring Proxy.toggleDebugEntryVisible.
                    boolean visible = _data.readInt() != 0;
                    toggleDebugEntryVisible(webId, visible);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadUrl: {
                    int webId = _data.readInt();
                    String url = _data.readString();
                    loadUrl(webId, url);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reload: {
                    int webId = _data.readInt();
                    reload(webId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closePage: {
                    int webId = _data.readInt();
                    closePage(webId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeJavaScript: {
                    int webId = _data.readInt();
                    String script = _data.readString();
                    // The caller's callback arrives as a binder. asInterface wraps it in an
                    // IJSCallback proxy when it comes from another process, and the null binder
                    // written for a null callback yields null.
                    IJSCallback callback = IJSCallback.Stub.asInterface(_data.readStrongBinder());
                    executeJavaScript(webId, script, callback);
                    // The method returns nothing, so the reply holds only the exception header,
                    // and callback is the only channel back for script output.
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getScreenshot: {
                    int webId = _data.readInt();
                    Bitmap result = getScreenshot(webId);
                    _reply.writeNoException();
                    // A null screenshot is sent as a single 0. Otherwise 1 is followed by the
                    // bitmap, which Proxy.getScreenshot decodes with Bitmap.CREATOR.
                    if (result != null) {
                        _reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the bitmap as a return value being
                        // written into a reply.
                        result.writeToParcel(_reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        _reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, _data, _reply, _flags);
            }
        }

        /**
         * Client side of a remote peer; each call blocks until the remote side returns.
         */
        private static class Proxy implements IWebProcessAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent. Flags 0 keeps the call synchronous, so it returns
                    // after release has returned on the serving side.
                    mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
                    // Rethrows in the caller any exception that the serving side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Parcels return to the pool in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableInnerLog(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match the readInt() != 0 in onTransact.
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_enableInnerLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void prepareWebView(int startupParams, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes before url, the order the prepareWebView case reads them.
                    _data.writeInt(startupParams);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_prepareWebView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setWebContentsDebuggingEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setWebContentsDebuggingEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDebugEntryVisible(int webId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webId);
                    mRemote.transact(Stub.TRANSACTION_isDebugEntryVisible, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, because the flag sits behind the exception header.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void preCreate(PageStartupParams pageStartupParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null is sent as a lone 0. Otherwise 1 is followed by the object's own
                    // fields, which CREATOR reads back in onTransact.
                    if (pageStartupParams != null) {
                        _data.writeInt(1);
                        // Flags 0: the object is written as an argument, not as a return value.
                        pageStartupParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_preCreate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearPreparedWebView() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Like release, only the token is sent, and the reply carries nothing but the
                    // exception header.
                    mRemote.transact(Stub.TRANSACTION_clearPreparedWebView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendEventToAllWebView(String eventName, String eventData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(eventData);
                    mRemote.transact(Stub.TRANSACTION_sendEventToAllWebView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendEventToTargetWebView(int webId, String eventName, String eventData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // webId goes first, then name and data, mirroring the read order in
                    // onTransact.
                    _data.writeInt(webId);
                    _data.writeString(eventName);
                    _data.writeString(eventData);
                    mRemote.transact(Stub.TRANSACTION_sendEventToTargetWebView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMultiLanguageConfig(Map config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap writes the map's entries with their types, and the serving side
                    // rebuilds a HashMap from them.
                    _data.writeMap(config);
                    mRemote.transact(Stub.TRANSACTION_setMultiLanguageConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void injectData(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_injectData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toggleDebugEntryVisible(int webId, boolean visible) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webId);
                    // Encoded as 1 or 0 after webId, the order onTransact reads them.
                    _data.writeInt(visible ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_toggleDebugEntryVisible, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loadUrl(int webId, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webId);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_loadUrl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reload(int webId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webId);
                    mRemote.transact(Stub.TRANSACTION_reload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void closePage(int webId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webId);
                    mRemote.transact(Stub.TRANSACTION_closePage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void executeJavaScript(int webId, String script, IJSCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webId);
                    _data.writeString(script);
                    // A null callback is written as a null binder, which the serving side turns
                    // back into a null IJSCallback. A non-null callback sends its binder so the
                    // serving side can call it.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_executeJavaScript, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bitmap getScreenshot(int webId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webId);
                    mRemote.transact(Stub.TRANSACTION_getScreenshot, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag written by onTransact: 0 gives null, and otherwise
                    // Bitmap.CREATOR rebuilds the bitmap from the rest of the reply.
                    return _reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Both parcels are recycled after the return value has been built, and also
                    // when reading it throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
