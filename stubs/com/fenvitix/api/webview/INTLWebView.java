// Stand-in for the INTL SDK core's web view (outside code, not in the tree): opens the URL in the
// device's browser with the caller's extra JSON in the intent's "extraJson"; the core's in-app web
// view and its JS bridge, which hand the page's messages and that JSON to WebViewMsgUtils, are not
// rebuilt.
package com.fenvitix.api.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

public class INTLWebView {
    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
                               boolean isBrowser, String extraJson) {
        Activity activity = INTLSDK.getActivityCur();
        if (activity == null || url == null || url.isEmpty()) {
            INTLLog.e("openUrl: no activity or url");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("extraJson", extraJson));
    }
}
