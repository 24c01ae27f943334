/*
 * Adapts the platform WebHistoryItem to IWebHistoryItem. The wrapped item may be null, which
 * happens when AndroidWebBackForwardList has no current item. Each getter then returns null
 * instead of throwing; otherwise it forwards the platform value.
 */
package com.tencent.weg.web.base.webview.system;

import android.graphics.Bitmap;
import android.webkit.WebHistoryItem;

import com.tencent.weg.web.api.webview.IWebHistoryItem;

public class AndroidWebHistoryItem implements IWebHistoryItem {

    private final WebHistoryItem webHistoryItem;

    public AndroidWebHistoryItem(WebHistoryItem webHistoryItem) {
        this.webHistoryItem = webHistoryItem;
    }

    @Override
    public Bitmap getFavicon() {
        return null != webHistoryItem ? webHistoryItem.getFavicon() : null;
    }

    @Override
    public String getOriginalUrl() {
        return null != webHistoryItem ? webHistoryItem.getOriginalUrl() : null;
    }

    @Override
    public String getTitle() {
        return null != webHistoryItem ? webHistoryItem.getTitle() : null;
    }

    @Override
    public String getUrl() {
        return null != webHistoryItem ? webHistoryItem.getUrl() : null;
    }
}
