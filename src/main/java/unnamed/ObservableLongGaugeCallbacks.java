/*
 * observe ignores its ObservableLongGauge argument; the body is empty.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableLongGauge;

public final class ObservableLongGaugeCallbacks {
    public static void observe(ObservableLongGauge receiver) {
    }
}
