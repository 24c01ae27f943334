/*
 * Offers a static run method with an empty body; calling it does nothing.
 */
package unnamed;

public final class PlaceholderJob {
    public static void run() {
    }
}
