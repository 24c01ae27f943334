/*
 * Connects synchronously to a system service looked up by name and exposes it through the
 * ServiceClientBase methods. connect runs the lookup, then registers callbackStub, and reports the
 * outcome to the ConnectCallback before returning, with onConnected only when both steps succeed.
 * No binder death notification is set up here, so the service reference is cleared only when a
 * call hits DeadObjectException, after which queries return null. Remote events reach the stored
 * content listener through callbackStub.
 */
package com.belmeno.mgpa.vendor.service;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.util.Log;

import com.belmeno.mgpa.vendor.service2.ConnectCallback;
import com.belmeno.mgpa.vendor.service2.OppoContentCallback;
import com.belmeno.mgpa.vendor.service2.ServiceType;
import com.belmeno.mgpa.vendor.service.aidl.IOIfaceCallback;
import com.belmeno.mgpa.vendor.service.aidl.OIfaceService;

import java.lang.reflect.Method;

public class OIfaceServiceClient extends ServiceClientBase {
    private OIfaceService service = null;
    private ConnectCallback callback = null;
    private OppoContentCallback listener = null;

    /**
     * Registered with the service during connect. Forwards each pushed string to the listener and
     * drops it while none is set.
     */
    private final IOIfaceCallback callbackStub = new IOIfaceCallback.IOIfaceCallbackStub() {
        @Override
        public void onOIfaceCallback(String info) {
            if (listener != null) {
                listener.onContentChanged(info);
            }
        }
    };

    @Override
    public String getVersion() {
        if (service == null) {
            return null;
        }
        try {
            // Built from the remote status, e.g. "2" gives "2:4.1".
            return service.getStatus() + ":" + 4.1;
        } catch (DeadObjectException e) {
            // the error text is built but not logged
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
            return service.invokeCommand(command);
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
        if (service == null) {
            return;
        }
        try {
            service.updateGameInfo(gameInfo);
        } catch (DeadObjectException e) {
            new StringBuilder().append("game service current package err: ").append(e);
            service = null;
        } catch (Throwable e) {
            new StringBuilder().append("current package error").append(e);
        }
    }

    @Override
    public String getCurrentPackage() {
        // Always null: this client has no package query.
        return null;
    }

    @Override
    public void setListener(OppoContentCallback contentCallback) {
        // Only stores the listener; unlike the other client, nothing is sent to the service.
        this.listener = contentCallback;
    }

    public boolean connect(Context context, ConnectCallback callback) {
        if (context == null) {
            Log.e("OIfaceService", "context is null.");
            return false;
        } else if (callback == null) {
            Log.e("OIfaceService", "callback is null");
            return false;
        }

        this.callback = callback;

        // Short-circuit order matters: registerCallback runs only after a successful lookup. The
        // callback hears onConnected or onDisconnected before connect returns.
        if (lookupService() && registerCallback()) {
            this.callback.onConnected(ServiceType.OIFACESERVICE);
            return true;
        }

        this.callback.onDisconnected();

        return false;
    }

    private boolean lookupService() {
        try {
            // the system service is reached through the hidden ServiceManager via reflection
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            Method checkService = smClass.getDeclaredMethod("checkService", String.class);
            checkService.setAccessible(true);
            // Any reflection or invocation failure lands in the catch and gives false. Otherwise
            // true is returned without checking the binder, so registerCallback's null check is
            // the remaining guard.
            IBinder binder = (IBinder) checkService.invoke(null, "oiface");
            service = OIfaceService.OIfaceServiceStub.asInterface(binder);
            return true;
        } catch (Exception e) {
            Log.e("OIfaceService", "can't find oiface service");
            return false;
        }
    }

    private boolean registerCallback() {
        if (service == null) {
            return false;
        }
        try {
            // Both calls must complete for connect to succeed. A dead binder clears the reference,
            // while other errors keep it but still return false.
            service.registerCallback(callbackStub);
            service.stopService();
            return true;
        } catch (DeadObjectException e) {
            new StringBuilder().append("game service current package err: ").append(e);
            service = null;
        } catch (Throwable e) {
            new StringBuilder().append("current package error").append(e);
        }
        return false;
    }
}
