/*
 * Adapts IntentSanitizer.Builder.m as an AndroidX Predicate over Uri values; a non-Uri argument
 * fails the cast with ClassCastException.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriSanitizerPredicate implements Predicate {
    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object t) {
        return IntentSanitizer.Builder.m((Uri) t);
    }
}
