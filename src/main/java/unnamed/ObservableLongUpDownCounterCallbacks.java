/*
 * observe has an empty body and does nothing with the counter.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableLongUpDownCounter;

public final class ObservableLongUpDownCounterCallbacks {
    public static void observe(ObservableLongUpDownCounter receiver) {
    }
}
