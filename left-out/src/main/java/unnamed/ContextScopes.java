package unnamed;

import com.tencent.opentelemetry.context.ImplicitContextKeyed;
import com.tencent.opentelemetry.context.Scope;
import com.tencent.opentelemetry.context.a_2;

public final class ContextScopes {

  public static Scope attachKeyed(ImplicitContextKeyed implicitContextKeyed) {
    // The returned Scope must be closed to restore the previous context.
    return a_2.k().with(implicitContextKeyed).makeCurrent();
  }
}
