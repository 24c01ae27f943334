/*
 * Offers a static run method whose body does nothing when called.
 */
package unnamed;

public final class PlaceholderAction {
    public static void run() {
        // no-op
    }
}
