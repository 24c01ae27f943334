/*
 * getBinder ignores its service argument and always returns null, so callers never receive a
 * binder.
 */
package unnamed;

import android.os.IBinder;

import com.tencent.weg.web.api.service.WebActionService;

public final class WebActionServiceBinders {
    public static IBinder getBinder(WebActionService ignoredReceiver) {
        return null;
    }
}
