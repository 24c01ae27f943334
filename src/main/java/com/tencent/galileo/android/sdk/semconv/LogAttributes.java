/*
 * Holds typed OpenTelemetry attribute keys for log records: a Boolean key for sampling, a String
 * key for the line, and the shared schema string.
 */
package com.tencent.galileo.android.sdk.semconv;

import io.opentelemetry.api.common.AttributeKey;

import unnamed.AttributeKeys;

public final class LogAttributes {

    public static final String SCHEMA_URL = "https://opentelemetry.io/schemas/1.9.0";

    /**
     * 是否采样标识
     *
     */
    public static final AttributeKey<Boolean> SAMPLED = AttributeKeys.booleanKey("sampled");

    /**
     * 代码行数
     *
     */
    public static final AttributeKey<String> LINE = AttributeKeys.stringKey("line");

    private LogAttributes() {}
}
