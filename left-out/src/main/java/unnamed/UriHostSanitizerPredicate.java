/*
 * Predicate holding a host string; test casts the value to Uri and returns
 * IntentSanitizer.Builder.d's verdict on both.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriHostSanitizerPredicate implements Predicate {

  public final String mHost;

  public UriHostSanitizerPredicate(String host) {
    mHost = host;
  }

  @Override
  public Predicate a(Predicate predicate) {
    return PredicateDefaults.combine(this, predicate);
  }

  @Override
  public final boolean test(Object value) {
    // Values that are not a Uri throw ClassCastException before the call.
    return IntentSanitizer.Builder.d(mHost, (Uri) value);
  }
}
