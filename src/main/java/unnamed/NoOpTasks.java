package unnamed;

/**
 * Offers a static method with an empty body; calling it has no effect.
 */
public final class NoOpTasks {

  public static void noOp() {}
}
