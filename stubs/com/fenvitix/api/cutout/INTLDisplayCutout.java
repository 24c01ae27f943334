// Stand-in for the INTL SDK core's display-cutout reader (outside code, not in the tree): reads
// the game window's cutout insets and hands them to the observer.
package com.fenvitix.api.cutout;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLDisplayCutout {
    private static INTLCutoutObserver sObserver;

    public static void setCutoutObserver(INTLCutoutObserver observer) {
        sObserver = observer;
    }

    public static void loadDisplayCutoutData() {
        Activity activity = INTLSDK.getActivity();
        if (activity == null || sObserver == null) {
            INTLLog.e("loadDisplayCutoutData: no activity or observer");
            return;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        JSONObject json = new JSONObject();
        try {
            json.put("hasCutout", cutout != null);
            json.put("left", cutout == null ? 0 : cutout.getSafeInsetLeft());
            json.put("top", cutout == null ? 0 : cutout.getSafeInsetTop());
            json.put("right", cutout == null ? 0 : cutout.getSafeInsetRight());
            json.put("bottom", cutout == null ? 0 : cutout.getSafeInsetBottom());
        } catch (JSONException ignored) {
        }
        sObserver.onCutoutNotify(json.toString());
    }
}
