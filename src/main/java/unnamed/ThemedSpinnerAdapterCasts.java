package unnamed;

import android.widget.ThemedSpinnerAdapter;

/**
 * Casts to ThemedSpinnerAdapter; null passes, while other types throw ClassCastException.
 */
public final class ThemedSpinnerAdapterCasts {

    public static ThemedSpinnerAdapter cast(Object o) {
        return (ThemedSpinnerAdapter) o;
    }
}
