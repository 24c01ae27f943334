/*
 * Returns a WindowInsets.Builder seeded from an existing instance, so callers change only the
 * values that differ.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Utility for copying android.view.WindowInsets instance.
 */
public final class WindowInsetsCopies {

    public static WindowInsets.Builder builderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
}
