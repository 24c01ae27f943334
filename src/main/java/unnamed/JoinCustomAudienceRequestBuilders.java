package unnamed;

import android.adservices.customaudience.JoinCustomAudienceRequest;

/**
 * Returns a new, empty JoinCustomAudienceRequest.Builder from the ad services custom audience API.
 */
public final class JoinCustomAudienceRequestBuilders {

    public static JoinCustomAudienceRequest.Builder newBuilder() {
        return new JoinCustomAudienceRequest.Builder();
    }
}
