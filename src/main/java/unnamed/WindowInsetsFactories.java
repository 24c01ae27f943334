package unnamed;

import android.view.WindowInsets;

/**
 * Utility for creating android.view.WindowInsets instances.
 */
public final class WindowInsetsFactories {

    public static WindowInsets.Builder newBuilder() {
        // Each call returns a new builder with no insets set.
        return new WindowInsets.Builder();
    }
}
