/*
 * Holds the shared string and numeric settings used across the SDK: the three telemetry signal
 * names, default namespace, platform and environment labels, timeout and scheduling values, a set
 * of NTP hostnames and the default endpoint. Only compile-time constants and one derived set are
 * declared, so nothing here keeps any state.
 */
package com.tencent.galileo.android.sdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Constant {
    public static final String TRACES = "traces";

    public static final String METRICS = "metrics";

    public static final String LOGS = "logs";

    public static final String DEFAULT_NAMESPACE = "Development";

    public static final String DEFAULT_PLATFORM = "Android";

    public static final String DEFAULT_ENV = "test";

    public static final long DEFAULT_TIMEOUT = 5L;

    public static final long DEFAULT_LOG_TIMEOUT = 30L;

    public static final long DEFAULT_LOG_SCHEDULE = 10L;

    /**
     * One day expressed in milliseconds: 86,400 seconds times 1,000 gives 86,400,000.
     */
    public static final long DAY_MILLISECONDS = 86400_000L;

    public static final long DEFAULT_DELAY_SCHEDULE = 60L;

    public static final int DEFAULT_DELAY_DAYS = 30;

    public static final int DEFAULT_DELAY_RETRY_TIMES = 5;

    public static final String GALILEO = "galileo";

    public static final String LANGUAGE = "java";

    /**
     * Five NTP hostnames are declared as separate constants rather than as a collection, so any
     * code that iterates over them must list each one itself.
     */
    public static final String NTP_1 = "time1.cloud.tencent.com";

    public static final String NTP_2 = "time2.cloud.tencent.com";
    public static final String NTP_3 = "time3.cloud.tencent.com";
    public static final String NTP_4 = "time4.cloud.tencent.com";
    public static final String NTP_5 = "time5.cloud.tencent.com";

    public static final String DEFAULT_ENDPOINT = "https://telemetry.example";

    /**
     * Built from the three signal-name constants, so a new signal name must be added here as well.
     * Lookups are exact and case-sensitive: "traces" matches but "Traces" does not.
     */
    public static final Set<String> ALLOWED_TYPES = new HashSet<>(Arrays.asList(TRACES, METRICS, LOGS));
}
