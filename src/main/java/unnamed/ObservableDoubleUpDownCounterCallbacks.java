/*
 * observe does nothing with its ObservableDoubleUpDownCounter; the body is empty.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableDoubleUpDownCounter;

public final class ObservableDoubleUpDownCounterCallbacks {
    public static void observe(ObservableDoubleUpDownCounter receiver) {
    }
}
