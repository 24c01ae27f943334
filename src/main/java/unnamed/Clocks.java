package unnamed;

import io.opentelemetry.sdk.common.Clock;

/**
 * Returns OpenTelemetry's default Clock, which reads the system time.
 */
public final class Clocks {

  public static Clock system() {
    return Clock.getDefault();
  }
}
