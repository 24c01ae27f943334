/*
 * Title bar contract that adds back-button visibility control to ITitleBar.
 */
package com.tencent.weg.web.ui.hok.api;

import com.tencent.weg.web.api.ui.ITitleBar;

public interface IGameTitleBar extends ITitleBar {

    void setBackButtonVisible(boolean isVisible);
}
