/*
 * Predicate holding a path string; test casts the value to Uri and returns
 * IntentSanitizer.Builder.h's verdict on both.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPathSanitizerPredicate implements Predicate {

  public final String mPath;

  public UriPathSanitizerPredicate(String path) {
    mPath = path;
  }

  @Override
  public Predicate a(Predicate predicate) {
    return PredicateDefaults.combine(this, predicate);
  }

  @Override
  public final boolean test(Object value) {
    // Values that are not a Uri throw ClassCastException before the call.
    return IntentSanitizer.Builder.h(mPath, (Uri) value);
  }
}
