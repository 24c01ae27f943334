package unnamed;

/**
 * Provides a static method whose empty body does nothing when called.
 */
public final class NoOpCallbacks {

  public static void noOp() {}
}
