/*
 * Compares each tested value with a fixed string using String.equals, so matching is exact and
 * case-sensitive.
 */
package unnamed;

import androidx.core.util.Predicate;

/**
 * Predicate used in matching two strings.
 */
public final class StringEqualsPredicate implements Predicate {
    public final String mValue;

    public StringEqualsPredicate(String value) {
        mValue = value;
    }

    @Override
    public Predicate a(Predicate predicate) {
        return PredicateDefaults.combine(this, predicate);
    }

    @Override
    public final boolean test(Object value) {
        // A null tested value gives false, a null mValue throws NullPointerException, and a
        // non-String value fails the cast.
        return mValue.equals((String) value);
    }
}
