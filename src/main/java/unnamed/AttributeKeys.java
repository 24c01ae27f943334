/*
 * Builds typed OpenTelemetry attribute keys from a name, with one factory per attribute type. Each
 * factory delegates to InternalAttributeKeyImpl.create with a fixed AttributeType. The generic
 * type of each returned key matches that AttributeType, so a longKey result is typed for Long
 * values and a longArrayKey result for List<Long>.
 */
package unnamed;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.AttributeType;
import io.opentelemetry.api.internal.InternalAttributeKeyImpl;

import java.util.List;

public final class AttributeKeys {
    /**
     * Array kinds map to List element types rather than Java arrays; for example, BOOLEAN_ARRAY
     * yields AttributeKey<List<Boolean>>.
     */
    public static AttributeKey<List<Boolean>> booleanArrayKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.BOOLEAN_ARRAY);
    }

    public static AttributeKey<Boolean> booleanKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.BOOLEAN);
    }

    public static AttributeKey<List<Double>> doubleArrayKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.DOUBLE_ARRAY);
    }

    public static AttributeKey<Double> doubleKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.DOUBLE);
    }

    public static AttributeKey<List<Long>> longArrayKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.LONG_ARRAY);
    }

    public static AttributeKey<Long> longKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.LONG);
    }

    public static AttributeKey<List<String>> stringArrayKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.STRING_ARRAY);
    }

    public static AttributeKey<String> stringKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.STRING);
    }
}
