/*
 * Looks up a layout and a view id by name at runtime and caches them in static ints, which stay 0
 * until init runs with a Context.
 */
package com.zalvetra.webview;

import android.content.Context;
import android.content.res.Resources;

public class WebViewResID extends ResID {
    public static int smobawebview_webview;
    public static int smobawebviewlayout;

    public static void init(Context context) {
        String package_name = context.getPackageName();
        Resources resources = context.getResources();

        smobawebviewlayout = loadIdentifierResource(resources, "smobawebviewlayout", "layout", package_name);
        smobawebview_webview = loadIdentifierResource(resources, "smobawebview_webview", "id", package_name);
    }
}
