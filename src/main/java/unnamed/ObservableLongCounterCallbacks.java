/*
 * observe has an empty body, so the long counter is never used.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableLongCounter;

public final class ObservableLongCounterCallbacks {
    public static void observe(ObservableLongCounter receiver) {
    }
}
