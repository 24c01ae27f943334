package unnamed;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public final class WebTriggerRequestFactory {
    /**
     * Both arguments go unchanged to the Builder constructor, in the same order.
     */
    public static WebTriggerRegistrationRequest.Builder newBuilder(List triggerParams, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(triggerParams, destination);
    }
}
