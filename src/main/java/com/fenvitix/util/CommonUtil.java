package com.fenvitix.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.fenvitix.api.INTLSDK;

/**
 * Helpers shared by the QR screens.
 */
public final class CommonUtil {
    private CommonUtil() {}

    /**
     * True when the game runs full screen (its window has FLAG_FULLSCREEN), so that a screen opened
     * over it hides the status bar too. Without a game activity it is false.
     */
    public static boolean isSystemFullScreenSupport(Context context) {
        Activity game = INTLSDK.getActivity();
        return game != null && (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
