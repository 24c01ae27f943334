/*
 * Wraps an X5 history entry as IWebHistoryItem and tolerates a null entry. X5WebBackForwardList
 * passes whatever X5 returns, which may be null. In that case every getter returns null instead of
 * throwing, so callers must handle null favicon, URL, original URL and title.
 */
package com.tencent.weg.web.base.webview.x5;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.weg.web.api.webview.IWebHistoryItem;

public class X5WebHistoryItem implements IWebHistoryItem {

    private final WebHistoryItem webHistoryItem;

    public X5WebHistoryItem(WebHistoryItem webHistoryItem) {

        this.webHistoryItem = webHistoryItem;
    }

    @Nullable
    @Override
    public Bitmap getFavicon() {

        return webHistoryItem != null ? webHistoryItem.getFavicon() : null;
    }

    @Nullable
    @Override
    public String getOriginalUrl() {

        return webHistoryItem != null ? webHistoryItem.getOriginalUrl() : null;
    }

    @Nullable
    @Override
    public String getTitle() {

        return webHistoryItem != null ? webHistoryItem.getTitle() : null;
    }

    @Nullable
    @Override
    public String getUrl() {

        return webHistoryItem != null ? webHistoryItem.getUrl() : null;
    }
}
