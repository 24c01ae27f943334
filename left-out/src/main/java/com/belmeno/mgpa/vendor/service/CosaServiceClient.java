/*
 * Binds to a fixed remote game service component and exposes its calls through the
 * ServiceClientBase methods. connect only starts the bind; the service reference is set later in
 * onServiceConnected, which first registers the callback binder and then reports COSASERVICE to
 * the ConnectCallback. Until then, and after any disconnect or DeadObjectException clears the
 * reference, every query returns null and every update is skipped. Remote events arrive through
 * callbackStub and go to whatever content listener setListener last stored.
 */
package com.belmeno.mgpa.vendor.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.util.Log;

import com.belmeno.mgpa.vendor.service2.ConnectCallback;
import com.belmeno.mgpa.vendor.service2.OppoContentCallback;
import com.belmeno.mgpa.vendor.service2.ServiceType;
import com.belmeno.mgpa.vendor.service.aidl.CosaGameSdk;
import com.belmeno.mgpa.vendor.service.aidl.ICosaCallback;

public class CosaServiceClient extends ServiceClientBase {
    /**
     * Null whenever no live binding is known. Each remote call checks it first, and a
     * DeadObjectException resets it, so later calls fail fast until onServiceConnected runs again.
     */
    private CosaGameSdk service = null;
    private ConnectCallback callback = null;
    private OppoContentCallback listener = null;

    /**
     * Binder handed to the remote side in tryRegisterCallback. Each pushed info string goes to the
     * current listener and is dropped while none is set.
     */
    private final ICosaCallback callbackStub = new ICosaCallback.ICosaCallbackStub() {
        @Override
        public void onCosaCallback(String info) {
            if (listener != null) {
                listener.onContentChanged(info);
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CosaServiceClient.this.service = CosaGameSdk.CosaGameSdkStub.asInterface(service);
            // Registration runs before onConnected, so the caller hears of the connection only
            // after remote events can already reach callbackStub. The boolean result of
            // registration is not checked.
            tryRegisterCallback();
            if (callback != null) {
                callback.onConnected(ServiceType.COSASERVICE);
            }
        }

        // All three loss paths clear the reference and report onDisconnected, so a dead, died or
        // null binding looks the same to the caller.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (callback != null) {
                callback.onDisconnected();
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            service = null;
            if (callback != null) {
                callback.onDisconnected();
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            service = null;
            if (callback != null) {
                callback.onDisconnected();
            }
        }
    };

    public boolean connect(Context context, ConnectCallback callback) {
        if (context == null) {
            Log.e("CosaService", "context is null.");
            return false;
        } else if (callback == null) {
            Log.e("CosaService", "callback is null");
            return false;
        }

        // Stored before binding, since the connection callbacks read it once the system delivers
        // them.
        this.callback = callback;

        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.oplus.cosa",
                "com.oplus.cosa.gamemanagersdk.CosaGameSdkService");
        intent.setComponent(cn);
        try {
            // True only means the bind request was accepted, and the connection itself is reported
            // later through serviceConnection. Any exception raised by the bind request yields
            // false.
            return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean tryRegisterCallback() {
        if (service != null) {
            try {
                return service.registerClient(callbackStub.asBinder());
            } catch (DeadObjectException e) {
                // the error text is built but not logged
                new StringBuilder().append("game service current package err: ").append(e);
                service = null;
            } catch (Throwable e) {
                new StringBuilder().append("current package error").append(e);
            }
        }
        return false;
    }

    @Override
    public String getVersion() {
        if (service == null) {
            return null;
        }
        try {
            // The remote version joined with a fixed suffix, e.g. a remote "3" gives "3:4.1".
            return service.getVersion() + ":" + 4.1;
        } catch (DeadObjectException e) {
            new StringBuilder().append("game service current package err: ").append(e);
            service = null;
        } catch (Throwable e) {
            new StringBuilder().append("current package error").append(e);
        }
        return null;
    }

    @Override
    public String getGameInfo(String command) {
        if (service == null) {
            return null;
        }
        try {
            // The command string is passed through unchanged and the remote reply is returned as
            // is. Null means the client is unbound or the call failed.
            return service.sendCommand(command);
        } catch (DeadObjectException e) {
            new StringBuilder().append("game service current package err: ").append(e);
            service = null;
        } catch (Throwable e) {
            new StringBuilder().append("current package error").append(e);
        }
        return null;
    }

    @Override
    public void updateGameInfo(String gameInfo) {
        if (service != null) {
            try {
                service.updateGameInfo(gameInfo);
            } catch (DeadObjectException e) {
                new StringBuilder().append("game service current package err: ").append(e);
                service = null;
            } catch (Throwable e) {
                new StringBuilder().append("current package error").append(e);
            }
        }
    }

    @Override
    public String getCurrentPackage() {
        if (service == null) {
            return null;
        }
        try {
            return service.getInfo();
        } catch (DeadObjectException e) {
            new StringBuilder().append("game service current package err: ").append(e);
            service = null;
        } catch (Throwable e) {
            new StringBuilder().append("current package error").append(e);
        }
        return null;
    }

    @Override
    public void setListener(OppoContentCallback contentCallback) {
        // Takes effect at once for callbackStub. The remote release call below runs only while a
        // service is bound, and its failures are swallowed like the others.
        this.listener = contentCallback;
        if (service != null) {
            try {
                service.release();
            } catch (DeadObjectException e) {
                new StringBuilder().append("game service current package err: ").append(e);
                service = null;
            } catch (Throwable e) {
                new StringBuilder().append("current package error").append(e);
            }
        }
    }
}
