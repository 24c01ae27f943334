package unnamed;

import android.adservices.customaudience.TrustedBiddingData;

/**
 * Returns a new, empty TrustedBiddingData.Builder for custom audience bidding data.
 */
public final class TrustedBiddingDataBuilders {

    public static TrustedBiddingData.Builder newBuilder() {
        return new TrustedBiddingData.Builder();
    }
}
