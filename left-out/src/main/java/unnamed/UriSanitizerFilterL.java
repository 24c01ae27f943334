/*
 * Adapts the static Uri check IntentSanitizer.Builder.l to androidx Predicate by casting each
 * tested object to Uri, so a non-Uri argument throws ClassCastException; a delegates to
 * PredicateDefaults.combine.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriSanitizerFilterL implements Predicate {
  @Override
  public Predicate a(Predicate other) {
    return PredicateDefaults.combine(this, other);
  }

  @Override
  public final boolean test(Object s) {
    return IntentSanitizer.Builder.l((Uri) s);
  }
}
