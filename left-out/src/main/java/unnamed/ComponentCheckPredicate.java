/*
 * Stateless predicate that casts each tested value to ComponentName and returns
 * IntentSanitizer.Builder.j's answer; values of other types throw ClassCastException.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentCheckPredicate implements Predicate {

  @Override
  public Predicate a(Predicate predicate) {
    return PredicateDefaults.combine(this, predicate);
  }

  @Override
  public final boolean test(Object value) {
    return IntentSanitizer.Builder.j((ComponentName) value);
  }
}
