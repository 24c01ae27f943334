/*
 * Adapts IntentSanitizer.Builder.a as an AndroidX Predicate over ComponentName values; or() joins
 * another predicate into an OrPredicate via Predicates.or.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNameSanitizerPredicate implements Predicate {
    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object t) {
        return IntentSanitizer.Builder.a((ComponentName) t);
    }
}
