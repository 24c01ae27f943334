/*
 * Predicate holding a query string; test casts the value to Uri and returns
 * IntentSanitizer.Builder.n's verdict on both.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriQuerySanitizerPredicate implements Predicate {

  public final String mQuery;

  public UriQuerySanitizerPredicate(String query) {
    mQuery = query;
  }

  @Override
  public Predicate a(Predicate predicate) {
    return PredicateDefaults.combine(this, predicate);
  }

  @Override
  public final boolean test(Object value) {
    // Values that are not a Uri throw ClassCastException before the call.
    return IntentSanitizer.Builder.n(mQuery, (Uri) value);
  }
}
