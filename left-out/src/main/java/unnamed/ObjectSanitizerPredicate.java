/*
 * Adapts IntentSanitizer.Builder.o as an AndroidX Predicate over any object, with or() building an
 * OrPredicate via Predicates.or.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ObjectSanitizerPredicate implements Predicate {
    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object t) {
        return IntentSanitizer.Builder.o(t);
    }
}
