/*
 * Implements the SwapBuilder callback of AbstractInstrumentBuilder: given the shared provider and
 * meter state plus the instrument's name, description and unit, it returns a new long gauge
 * builder built from exactly those values.
 */
package unnamed;

import com.tencent.opentelemetry.sdk.metrics.AbstractInstrumentBuilder;
import com.tencent.opentelemetry.sdk.metrics.SdkLongGaugeBuilder;
import com.tencent.opentelemetry.sdk.metrics.internal.state.MeterProviderSharedState;
import com.tencent.opentelemetry.sdk.metrics.internal.state.MeterSharedState;

/** Creates SdkLongGaugeBuilder instances. */
public final class LongGaugeBuilderFactory implements AbstractInstrumentBuilder.SwapBuilder {

  @Override
  public final Object newBuilder(
      MeterProviderSharedState meterProviderSharedState,
      MeterSharedState meterSharedState,
      String name,
      String description,
      String unit) {
    // Arguments are forwarded in their received order, with nothing renamed or defaulted here.
    return new SdkLongGaugeBuilder(
        meterProviderSharedState, meterSharedState, name, description, unit);
  }
}
