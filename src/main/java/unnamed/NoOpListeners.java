package unnamed;

/**
 * Holds one static method with an empty body that performs no action.
 */
public final class NoOpListeners {

  public static void noOp() {}
}
