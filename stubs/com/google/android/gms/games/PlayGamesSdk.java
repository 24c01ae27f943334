// Stand-in for Play Games Services v2's PlayGamesSdk (com.google.android.gms.games; no registry serves play-services-games-v2).
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    static boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = true;
    }
}
