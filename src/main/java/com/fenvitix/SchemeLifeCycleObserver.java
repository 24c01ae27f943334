package com.fenvitix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.core.interfaces.IWakeup;

/**
 * Turns a deep-link query into intent extras for SchemeActivity, and hands the link to the game
 * when the game is started or woken from SchemeActivity.
 */
public class SchemeLifeCycleObserver extends ActivityEventObserver implements IWakeup {
    @Override
    Iterable<com.fenvitix.core.interfaces.IActivityEventHandler> handlers() {
        return java.util.Collections.emptyList();
    }

    /** "a=1&b=x%20y" gives {a: "1", b: "x y"}; a key without '=' gets "". */
    public static Bundle parseUrl2Bundle(String query) {
        Bundle bundle = new Bundle();
        if (query == null || query.isEmpty()) {
            return bundle;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            bundle.putString(key, eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
        }
        return bundle;
    }

    @Override
    public void notifyReceiveIntent(Intent intent) {
        if ("true".equals(intent.getStringExtra(SchemeActivity.FROM_INTL_SCHEME_ACTIVITY)) && SchemeActivity.SCHEME_URI != null) {
            intent.removeExtra(SchemeActivity.FROM_INTL_SCHEME_ACTIVITY);
            INTLDeepLink.receive(SchemeActivity.SCHEME_URI.toString());
        }
    }
}
