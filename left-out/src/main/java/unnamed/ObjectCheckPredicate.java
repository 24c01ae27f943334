/*
 * Stateless predicate that passes each tested value, uncast, to IntentSanitizer.Builder.i and
 * returns its result.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ObjectCheckPredicate implements Predicate {

  @Override
  public Predicate a(Predicate predicate) {
    return PredicateDefaults.combine(this, predicate);
  }

  @Override
  public final boolean test(Object value) {
    return IntentSanitizer.Builder.i(value);
  }
}
