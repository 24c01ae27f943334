/*
 * Keeps a web session's context and its remote callback, and forwards status codes to that
 * callback through dispatchResponse.
 */
package app.bridge;

import android.content.Context;
import android.os.RemoteException;

import app.log.LogHolder;

public final class AidlHandler {
    public Context context = null;
    public WebInterface webInterface = null;
    public ResultListener resultListener = null;
    public final WebBinder webBinder = new WebBinder(this);
    public WebHelper prefs = new WebHelper(this);

    /**
     * Sends webId, status and ext to the remote webInterface. If it is unset, or the call throws
     * RemoteException, the response is only logged and is lost.
     */
    public final void dispatchResponse(int webId, int status, String ext) {
        if (webInterface != null) {
            try {
                webInterface.onResponse(webId, status, ext);
            } catch (RemoteException e) {
                LogHolder.e("AIDLHandler", "onResponse Exception: " + e.getMessage());
            }
        } else {
            LogHolder.info("AIDLHandler", "webInterface is null");
        }
    }

    public AidlHandler(Context context) {
        this.context = context;
    }

}
