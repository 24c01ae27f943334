package psr.sdk.record.core.app;

import android.content.Context;

/**
 * The application context, set when the recorder is initialised.
 */
public final class AppHolder {
    public static Context context;
}
