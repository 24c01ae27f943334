/*
 * Example: the delimiter ", " with prefix "[" and suffix "]" joins a and b as "[a, b]", and gives
 * "[]" when nothing is added.
 */
package unnamed;

import java.util.StringJoiner;

/**
 * Utility for creating {@link StringJoiner} instances.
 */
public final class StringJoiners {

    public static StringJoiner newJoiner(
            CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
