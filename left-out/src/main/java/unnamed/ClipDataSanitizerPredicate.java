/*
 * Adapts IntentSanitizer.Builder.q as an AndroidX Predicate over ClipData values; or() combines it
 * with another predicate through Predicates.or.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClipDataSanitizerPredicate implements Predicate {
    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object t) {
        return IntentSanitizer.Builder.q((ClipData) t);
    }
}
