package unnamed;

/**
 * Provides a static method whose empty body does nothing when invoked.
 */
public final class NoOpHooks {

  public static void noOp() {}
}
