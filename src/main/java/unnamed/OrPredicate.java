/*
 * Combines two predicates with short-circuit OR. test delegates to Predicates.testEither, so
 * second runs only when first rejects the value, and or() nests this predicate inside a further
 * OrPredicate.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class OrPredicate implements Predicate {
    public OrPredicate(Predicate first, Predicate second) {
        this.first = first;
        this.second = second;
    }

    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object t) {
        return Predicates.testEither(first, second, t);
    }

    public final Predicate first;
    public final Predicate second;
}
