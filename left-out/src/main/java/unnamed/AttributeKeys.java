package unnamed;

import com.tencent.opentelemetry.api.common.AttributeKey;
import com.tencent.opentelemetry.api.common.AttributeType;
import com.tencent.opentelemetry.api.internal.InternalAttributeKeyImpl;

/**
 * Each method forwards the name unchanged and differs only in the AttributeType it pairs with that
 * name. Array types are separate from scalar types, so booleanKey and booleanArrayKey with the
 * same name give keys of different types.
 */
public final class AttributeKeys {
    public static AttributeKey booleanArrayKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.BOOLEAN_ARRAY);
    }

    public static AttributeKey booleanKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.BOOLEAN);
    }

    public static AttributeKey doubleArrayKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.DOUBLE_ARRAY);
    }

    public static AttributeKey doubleKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.DOUBLE);
    }

    public static AttributeKey longArrayKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.LONG_ARRAY);
    }

    public static AttributeKey longKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.LONG);
    }

    public static AttributeKey stringArrayKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.STRING_ARRAY);
    }

    public static AttributeKey stringKey(String key) {
        return InternalAttributeKeyImpl.create(key, AttributeType.STRING);
    }
}
