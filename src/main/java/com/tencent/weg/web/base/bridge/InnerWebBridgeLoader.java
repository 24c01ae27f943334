/*
 * Reads the bridge JavaScript from an app asset and runs it in a web view, then has
 * PreloadDataInjector set the preloaded data on the same page right after. inject does neither
 * step when the view's value store already holds true under bridge_ready; the flag defaults to
 * false when absent.
 */
package com.tencent.weg.web.base.bridge;

import android.content.Context;

import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class InnerWebBridgeLoader {
    private static final String TAG = "InnerWebBridgeLoader";
    private static final String JS_ASSETS_PATH = "weg-web-bridge.js";

    public static void inject(IWebView view) {
        // Once the flag is set, later calls return here and the script is not run a second time on
        // that view.
        if (isBridgeInjected(view)) {
            return;
        }

        String jsCode = readJsCode();
        view.loadUrl("javascript:" + jsCode);
        PreloadDataInjector.injectData(view);
    }

    public static boolean isBridgeInjected(IWebView view) {
        return view.getValueStore().get("bridge_ready", Boolean.class, false);
    }

    private static String readJsCode() {
        try {
            Context context = UIUtil.getGlobalContext();
            if (context == null) {
                return "";
            }
            try (InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(JS_ASSETS_PATH));
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line terminators, so each line is joined back with a newline. A
                // non-empty asset therefore always ends with one.
                String line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line).append("\n");
                    line = bufferedReader.readLine();
                }
                return stringBuilder.toString();
            }
        } catch (Throwable e) {
            WebLog.e(TAG, "read jsCode failed", e);
            return "";
        }
    }
}
