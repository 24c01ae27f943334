/*
 * One history entry: its favicon, original and current URL, and title.
 */
package com.tencent.weg.web.api.webview;

import android.graphics.Bitmap;

public interface IWebHistoryItem {

    Bitmap getFavicon();

    String getOriginalUrl();

    String getTitle();

    String getUrl();
}
