/*
 * Casts any object to OnBackInvokedCallback, throwing ClassCastException for other types.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokedCallbackCasts {
    public static OnBackInvokedCallback asBackInvokedCallback(Object object) {
        return (OnBackInvokedCallback) object;
    }
}
