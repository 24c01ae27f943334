/*
 * Produces OpenTelemetry ContextPropagators either from one text-map propagator or as the no-op
 * set.
 */
package unnamed;

import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.context.propagation.TextMapPropagator;

import java.util.Objects;

public final class ContextPropagatorsFactory {

  public static ContextPropagators of(TextMapPropagator textPropagator) {
    // Rejects null up front with a NullPointerException naming textPropagator.
    Objects.requireNonNull(textPropagator, "textPropagator");
    return ContextPropagators.create(textPropagator);
  }

  public static ContextPropagators noop() {
    return ContextPropagators.noop();
  }
}
