/*
 * Adapts the platform WebBackForwardList to IWebBackForwardList. Index and size calls forward
 * directly. Each item lookup wraps the platform item in a new AndroidWebHistoryItem, so even when
 * the platform returns no item, as for the current item of an empty list, callers get a non-null
 * wrapper whose getters return null.
 */
package com.tencent.weg.web.base.webview.system;

import android.webkit.WebBackForwardList;

import com.tencent.weg.web.api.webview.IWebBackForwardList;
import com.tencent.weg.web.api.webview.IWebHistoryItem;

public class AndroidWebBackForwardList implements IWebBackForwardList {

    private final WebBackForwardList backForwardList;

    public AndroidWebBackForwardList(WebBackForwardList backForwardList) {
        this.backForwardList = backForwardList;
    }

    @Override
    public int getCurrentIndex() {
        return backForwardList.getCurrentIndex();
    }

    @Override
    public IWebHistoryItem getCurrentItem() {
        return new AndroidWebHistoryItem(backForwardList.getCurrentItem());
    }

    @Override
    public IWebHistoryItem getItemAtIndex(int index) {
        return new AndroidWebHistoryItem(backForwardList.getItemAtIndex(index));
    }

    @Override
    public int getSize() {
        return backForwardList.getSize();
    }
}
