/*
 * Binder-side receiver for the web interface descriptor. Transaction 1 carries webId, status and
 * ext, and onResponse posts them as a what == 1 message to WebService.handler. Transaction 2 reads
 * a key and replies with the matching string from the shared ConfigStore values, or an empty
 * string. Every other code goes to Binder's default handling.
 */
package app.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vallera.oversea.business.h5.WebService;

import java.util.HashMap;

import app.config.ConfigStore;

public final class WebInterfaceStub extends Binder implements WebInterface {
    public static final int TRANSACTION_NONE = 0;

    public WebInterfaceStub() {
        // Registers this object under the descriptor, so queryLocalInterface in the same process
        // returns it directly without a Parcel round trip.
        this.attachInterface(this, "com.vallera.oversea.business.h5.IWebInterface");
    }

    @Override
    public final void onResponse(int webId, int status, String ext) {
        // The values are queued to WebService.handler instead of being handled here. The work runs
        // on that handler's thread after this call returns.
        Message msg = WebService.handler.obtainMessage(1);
        msg.arg1 = webId;
        msg.arg2 = status;
        msg.obj = ext;
        msg.sendToTarget();
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return onTransactInternal(code, data, reply, flags);
    }

    public final boolean onTransactInternal(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Every code in the user range must carry the descriptor token. A mismatch makes
        // enforceInterface throw SecurityException.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.vallera.oversea.business.h5.IWebInterface");
        }

        // INTERFACE_TRANSACTION is answered with the descriptor and skips the switch.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.vallera.oversea.business.h5.IWebInterface");
            return true;
        } else {
            switch (code) {
                case 1:
                    this.onResponse(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    // A null or empty key, an empty store, or a key with no value all reply with
                    // an empty string rather than null.
                    String key = data.readString();
                    String value = "";
                    if (!TextUtils.isEmpty(key)) {
                        // Lazily create the shared config store
                        if (ConfigStore.instance == null) {
                            synchronized (ConfigStore.class) {
                                if (ConfigStore.instance == null) {
                                    ConfigStore.instance = new ConfigStore();
                                }
                            }
                        }
                        ConfigStore store = ConfigStore.instance;
                        HashMap values = store.values;
                        if (values != null && !values.isEmpty()) {
                            value = (String) store.values.get(key);
                        }
                        if (TextUtils.isEmpty(value)) {
                            value = "";
                        }
                    }

                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }
    }

}
