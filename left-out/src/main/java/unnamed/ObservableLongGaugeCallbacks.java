package unnamed;

import com.tencent.opentelemetry.api.metrics.ObservableLongGauge;

public final class ObservableLongGaugeCallbacks {
    public static void observe(ObservableLongGauge receiver) {
    }
}
