/*
 * Exposes X5 navigation history through IWebBackForwardList. Index and size are forwarded
 * directly, and each item lookup wraps the X5 result in a new X5WebHistoryItem. Repeated calls
 * therefore return distinct wrapper objects, and a null X5 item yields a wrapper whose getters all
 * return null.
 */
package com.tencent.weg.web.base.webview.x5;

import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.weg.web.api.webview.IWebBackForwardList;
import com.tencent.weg.web.api.webview.IWebHistoryItem;

public class X5WebBackForwardList implements IWebBackForwardList {

    private final WebBackForwardList backForwardList;

    public X5WebBackForwardList(WebBackForwardList backForwardList) {

        this.backForwardList = backForwardList;
    }

    @Override
    public int getCurrentIndex() {

        return backForwardList.getCurrentIndex();
    }

    @Override
    public IWebHistoryItem getCurrentItem() {

        return new X5WebHistoryItem(backForwardList.getCurrentItem());
    }

    @Override
    public IWebHistoryItem getItemAtIndex(int index) {

        return new X5WebHistoryItem(backForwardList.getItemAtIndex(index));
    }

    @Override
    public int getSize() {

        return backForwardList.getSize();
    }
}
