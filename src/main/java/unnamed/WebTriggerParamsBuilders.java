package unnamed;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

/**
 * Starts a WebTriggerParams.Builder from the registration URI, which the builder requires from the
 * start.
 */
public final class WebTriggerParamsBuilders {

    public static WebTriggerParams.Builder newBuilder(Uri registrationUri) {
        return new WebTriggerParams.Builder(registrationUri);
    }
}
