/*
 * Brings the game's own activity back to the front. The target is the class named by the
 * INTL_GAME_ACTIVITY_CLASS_NAME meta-data, with the app's launcher intent as a fallback. Every
 * failure is logged and swallowed, so callers never receive an exception.
 */
package com.fenvitix.common;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.MetaDataUtils;

public final class TikTokDeepLinkUtils {
    private TikTokDeepLinkUtils() {}

    /**
     * Does nothing but log when the activity is null. callerTag only prefixes log lines.
     */
    public static void bringMainActivity(Activity activity, String callerTag) {
        if (activity == null) {
            INTLLog.e(callerTag + ": bringMainActivity failed, activity is null");
            return;
        }
        INTLLog.i(callerTag + ": bringMainActivity called from " + callerTag);
        try {
            Intent intent = buildGameActivityIntent(activity, callerTag);
            if (intent == null) {
                INTLLog.e(callerTag + ": bringMainActivity failed, could not build intent");
                return;
            }
            // Combining SINGLE_TOP with CLEAR_TOP reuses a running instance of the target.
            // Activities above it are finished and the intent is delivered to its onNewIntent,
            // instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            INTLLog.i(callerTag + ": bringMainActivity intent component=" + intent.getComponent()
                    + " flags=0x" + Integer.toHexString(intent.getFlags()));
            activity.startActivity(intent);
            INTLLog.i(callerTag + ": bringMainActivity startActivity called");
        } catch (Exception e) {
            INTLLog.e(callerTag + ": bringMainActivity exception: " + e.getMessage());
        }
    }

    /**
     * Returns null only when neither source yields an intent, and the caller treats null as
     * failure.
     */
    private static Intent buildGameActivityIntent(Activity activity, String callerTag) {
        String configuredActivityName = MetaDataUtils.readFromAppLN(
                activity,
                "INTL_GAME_ACTIVITY_CLASS_NAME",
                ""
        );
        // An explicit class name wins over the launcher entry. For example, a game whose launcher
        // is a splash screen can point this at its main activity.
        if (EmptyUtils.isNonEmpty(configuredActivityName)) {
            INTLLog.i(callerTag + ": bringMainActivity using INTL_GAME_ACTIVITY_CLASS_NAME="
                    + configuredActivityName);
            Intent intent = new Intent();
            intent.setClassName(activity, configuredActivityName);
            return intent;
        }
        INTLLog.w(callerTag + ": INTL_GAME_ACTIVITY_CLASS_NAME not configured, "
                + "falling back to getLaunchIntentForPackage");
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        Intent launchIntent = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        if (launchIntent != null) {
            INTLLog.i(callerTag + ": bringMainActivity fallback using launcher intent, component="
                    + launchIntent.getComponent());
            return launchIntent;
        }
        INTLLog.e(callerTag + ": bringMainActivity failed, both INTL_GAME_ACTIVITY_CLASS_NAME and getLaunchIntentForPackage returned null");
        return null;
    }
}
