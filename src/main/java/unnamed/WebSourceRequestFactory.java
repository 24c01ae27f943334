package unnamed;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public final class WebSourceRequestFactory {
    /**
     * Both arguments go unchanged to the Builder constructor, in the same order.
     */
    public static WebSourceRegistrationRequest.Builder newBuilder(List sourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(sourceParams, topOriginUri);
    }
}
