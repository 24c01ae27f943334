/*
 * Builds OrPredicate instances, requiring a non-null second operand, and tests two predicates with
 * short-circuit OR so that second runs only if first fails.
 */
package unnamed;

import androidx.core.util.Predicate;

import java.util.Objects;

public final class Predicates {
    public static Predicate or(Predicate first, Predicate second) {
        Objects.requireNonNull(second);
        return new OrPredicate(first, second);
    }

    public static boolean testEither(Predicate first, Predicate second, Object t) {
        return first.test(t) || second.test(t);
    }
}
