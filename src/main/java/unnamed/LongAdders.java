/*
 * Wraps OpenTelemetry's internal LongAdder with unit increment and decrement, plus its sum
 * converted to other numeric types.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.internal.concurrent.LongAdder;

/**
 * Static utility methods pertaining to {@link LongAdder} instances.
 */
public final class LongAdders {

  public static void increment(LongAdder longAdder) {
    longAdder.add(1L);
  }

  public static void decrement(LongAdder longAdder) {
    longAdder.add(-1L);
  }

  public static double doubleSum(LongAdder longAdder) {
    return longAdder.sum();
  }

  public static float floatSum(LongAdder longAdder) {
    // Widening long to float loses precision above 2^24.
    return longAdder.sum();
  }

  public static int intSum(LongAdder longAdder) {
    // The cast keeps only the low 32 bits, so a sum of 2^32 + 5 reads as 5.
    return (int) longAdder.sum();
  }

  public static long longSum(LongAdder longAdder) {
    return longAdder.sum();
  }
}
