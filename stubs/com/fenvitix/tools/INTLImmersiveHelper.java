// Stand-in for the INTL SDK core's immersive-mode helper (outside code, not in the tree).
package com.fenvitix.tools;

import android.app.Activity;
import android.view.View;

public class INTLImmersiveHelper {
    public static void enterImmersive(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
