/*
 * Parses a string into the type of the given default (Integer, Float or Boolean). It returns the
 * default when the string is null or unparseable, or when the default is some other type.
 */
package psr.sdk.record.core.util;

public class ValueParser {
    public static Object parseAs(String value, Object defaultValue) {
        if (value != null) {
            try {
                if (!(defaultValue instanceof Integer)) {
                    if (defaultValue instanceof Float) {
                        defaultValue = Float.valueOf(value);
                    } else if (defaultValue instanceof Boolean) {
                        // Never throws: any text other than "true", ignoring case, gives false.
                        defaultValue = Boolean.valueOf(value);
                    }
                } else {
                    defaultValue = Integer.valueOf(value);
                }
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }
}
