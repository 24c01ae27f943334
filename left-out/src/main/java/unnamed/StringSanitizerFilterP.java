/*
 * Adapts the static String check IntentSanitizer.Builder.p to androidx Predicate by casting each
 * tested object to String; a hands itself and other to PredicateDefaults.combine.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class StringSanitizerFilterP implements Predicate {
  @Override
  public Predicate a(Predicate other) {
    return PredicateDefaults.combine(this, other);
  }

  @Override
  public final boolean test(Object s) {
    return IntentSanitizer.Builder.p((String) s);
  }
}
