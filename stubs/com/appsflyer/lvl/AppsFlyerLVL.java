/*
 * Stand-in for AppsFlyer's optional licence-verification add-on (com.appsflyer.lvl; not served by any
 * registry), which the AppsFlyer SDK links against. There is no licence server: every check is refused.
 */
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("licence verification service not available"));
    }
}
