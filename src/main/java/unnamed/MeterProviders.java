/*
 * Obtains Meters from a MeterProvider by name, optionally with a version and schema URL, and
 * supplies the no-op provider.
 */
package unnamed;

import io.opentelemetry.api.metrics.Meter;
import io.opentelemetry.api.metrics.MeterProvider;

public final class MeterProviders {

  public static Meter meterNamed(MeterProvider meterProvider, String name) {
    return meterProvider.meterBuilder(name).build();
  }

  public static Meter meterNamedWithVersion(MeterProvider meterProvider, String name, String version, String schemaUrl) {
    // Version and schema URL go on the same builder before build, so the meter carries all three.
    return meterProvider.meterBuilder(name).setInstrumentationVersion(version).setSchemaUrl(schemaUrl).build();
  }

  public static MeterProvider noop() {
    return MeterProvider.noop();
  }
}
