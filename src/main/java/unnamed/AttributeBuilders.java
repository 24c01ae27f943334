/*
 * Static helpers that put typed values into an OpenTelemetry AttributesBuilder and return the
 * builder so calls can be chained. Scalar helpers get typed keys from AttributeKeys, while the
 * array helpers return the builder unchanged when the array is null. keyOnly and filterOnly take a
 * key or predicate and return the builder as given.
 */
package unnamed;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.AttributesBuilder;

import java.util.Arrays;
import java.util.function.Predicate;

public final class AttributeBuilders {

    public static AttributesBuilder putDouble(AttributesBuilder builder, String key, double value) {
        return builder.put(AttributeKeys.doubleKey(key), value);
    }

    public static AttributesBuilder putLong(AttributesBuilder builder, String key, long value) {
        return builder.put(AttributeKeys.longKey(key), value);
    }

    public static AttributesBuilder putString(AttributesBuilder builder, String key, String value) {
        return builder.put(AttributeKeys.stringKey(key), value);
    }

    public static AttributesBuilder putBoolean(AttributesBuilder builder, String key, boolean value) {
        return builder.put(AttributeKeys.booleanKey(key), value);
    }

    public static AttributesBuilder putDoubleArray(AttributesBuilder builder, String key, double... values) {
        // A null varargs array, as from passing a null double[], adds nothing; an empty array
        // still reaches put.
        if (values == null) {
            return builder;
        }
        // The plain key string goes to the builder's varargs put overload, which builds the array
        // key itself.
        return builder.put(key, values);
    }

    public static AttributesBuilder putLongArray(AttributesBuilder builder, String key, long... values) {
        if (values == null) {
            return builder;
        }
        return builder.put(key, values);
    }

    public static AttributesBuilder putStringArray(AttributesBuilder builder, String key, String... values) {
        if (values == null) {
            return builder;
        }
        // String arrays instead go under a typed key from AttributeKeys.stringArrayKey, wrapped by
        // Arrays.asList as a list view backed by the values array.
        return builder.put(AttributeKeys.stringArrayKey(key), Arrays.asList(values));
    }

    public static AttributesBuilder putBooleanArray(AttributesBuilder builder, String key, boolean... values) {
        if (values == null) {
            return builder;
        }
        return builder.put(key, values);
    }

    public static AttributesBuilder keyOnly(AttributesBuilder builder, AttributeKey key) {
        return builder;
    }

    public static AttributesBuilder filterOnly(AttributesBuilder builder, Predicate predicate) {
        return builder;
    }
}
