/*
 * Returns a fresh DeletionRequest.Builder for the ad-services measurement API on every call.
 */
package unnamed;

import android.adservices.measurement.DeletionRequest;

public final class DeletionRequestFactory {
  public static DeletionRequest.Builder createDeletionRequestBuilder() {
    return new DeletionRequest.Builder();
  }
}
