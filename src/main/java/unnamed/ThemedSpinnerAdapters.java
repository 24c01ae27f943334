/*
 * Reports whether an object implements ThemedSpinnerAdapter; null gives false, since instanceof is
 * false for null.
 */
package unnamed;

import android.widget.ThemedSpinnerAdapter;

public final class ThemedSpinnerAdapters {

    public static boolean isThemedSpinnerAdapter(Object o) {
        if (o instanceof ThemedSpinnerAdapter) {
            return true;
        } else {
            return false;
        }
    }
}
