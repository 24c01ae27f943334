/*
 * Reads the sum of an OpenTelemetry DoubleAdder and narrows it to double, float, int or long. The
 * integer casts truncate toward zero, so 2.9 becomes 2.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.internal.concurrent.DoubleAdder;

public final class DoubleAdderValues {
    public static double sumAsDouble(DoubleAdder receiver) {
        return receiver.sum();
    }

    public static float sumAsFloat(DoubleAdder receiver) {
        return (float) receiver.sum();
    }

    public static int sumAsInt(DoubleAdder receiver) {
        return (int) receiver.sum();
    }

    public static long sumAsLong(DoubleAdder receiver) {
        return (long) receiver.sum();
    }
}
