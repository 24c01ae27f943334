/*
 * Web view history: entry count, entries by index, and the current entry and its index.
 */
package com.tencent.weg.web.api.webview;

import androidx.annotation.Nullable;

public interface IWebBackForwardList {

    int getSize();

    @Nullable
    IWebHistoryItem getItemAtIndex(int index);

    @Nullable
    IWebHistoryItem getCurrentItem();

    int getCurrentIndex();
}
