package unnamed;

import java.util.concurrent.atomic.LongAdder;

/**
 * Creates a java.util.concurrent LongAdder starting at zero, for contended counting.
 */
public final class LongAdderFactories {

  public static LongAdder create() {
    return new LongAdder();
  }
}
