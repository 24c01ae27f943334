/*
 * observe has an empty body, so it never touches the given counter.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableDoubleCounter;

public final class ObservableDoubleCounterCallbacks {
    public static void observe(ObservableDoubleCounter receiver) {
    }
}
