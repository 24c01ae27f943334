package unnamed;

import io.opentelemetry.context.ImplicitContextKeyed;
import io.opentelemetry.context.Scope;
import io.opentelemetry.context.Context;

/**
 * Makes current a context that adds the keyed value; closing the returned Scope restores the prior
 * context.
 */
public final class ContextScopes {

  public static Scope attachKeyed(ImplicitContextKeyed implicitContextKeyed) {
    return Context.current().with(implicitContextKeyed).makeCurrent();
  }
}
