/*
 * Returns a fresh, empty ad services AdData.Builder on each call.
 */
package unnamed;

import android.adservices.common.AdData;

public final class AdDataBuilders {

    public static AdData.Builder newBuilder() {
        return new AdData.Builder();
    }
}
