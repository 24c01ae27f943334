/*
 * observe has an empty body and leaves the given gauge untouched.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableDoubleGauge;

public final class ObservableDoubleGaugeCallbacks {
    public static void observe(ObservableDoubleGauge receiver) {
    }
}
