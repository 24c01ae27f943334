/*
 * Predicate that holds a class and an inner predicate and hands both, with each tested value, to
 * IntentSanitizer.Builder.e for its verdict.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClassFilterPredicate implements Predicate {

    public final Class mTargetClass;
    public final Predicate mPredicate;

    public ClassFilterPredicate(Class targetClass, Predicate predicate) {
        mTargetClass = targetClass;
        mPredicate = predicate;
    }

    @Override
    public Predicate a(Predicate predicate) {
        // Chaining goes through PredicateDefaults.combine, with this predicate first and the
        // argument second.
        return PredicateDefaults.combine(this, predicate);
    }

    @Override
    public final boolean test(Object value) {
        return IntentSanitizer.Builder.e(mTargetClass, mPredicate, value);
    }
}
