/*
 * Adapts IntentSanitizer.Builder.f as an AndroidX Predicate over String values; or() chains
 * another predicate through Predicates.or.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class StringSanitizerPredicate implements Predicate {
    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object t) {
        return IntentSanitizer.Builder.f((String) t);
    }
}
