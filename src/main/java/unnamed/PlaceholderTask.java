/*
 * Declares a static run method that returns immediately without doing anything.
 */
package unnamed;

public final class PlaceholderTask {
    public static void run() {
    }
}
