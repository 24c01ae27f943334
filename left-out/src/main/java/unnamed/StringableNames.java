/*
 * Returns the constant "Stringable" for any argument, including null.
 */
package unnamed;

import com.linecorp.linesdk.message.Stringable;

public final class StringableNames {
    public static String name(Stringable stringable) {
        return "Stringable";
    }
}
