/*
 * Predicate holding a scheme string; test casts the value to Uri and returns
 * IntentSanitizer.Builder.g's verdict on both.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriSchemeSanitizerPredicate implements Predicate {

  public final String mScheme;

  public UriSchemeSanitizerPredicate(String scheme) {
    mScheme = scheme;
  }

  @Override
  public Predicate a(Predicate predicate) {
    return PredicateDefaults.combine(this, predicate);
  }

  @Override
  public final boolean test(Object value) {
    // Values that are not a Uri throw ClassCastException before the call.
    return IntentSanitizer.Builder.g(mScheme, (Uri) value);
  }
}
