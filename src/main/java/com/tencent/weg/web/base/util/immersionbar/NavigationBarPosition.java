/*
 * Screen edge where the system navigation bar sits: left, right or bottom.
 */
package com.tencent.weg.web.base.util.immersionbar;

public enum NavigationBarPosition {
    /**
     * 导航栏在左边
     */
    LEFT,

    /**
     * 导航栏在右边
     */
    RIGHT,

    /**
     * 导航栏在下面
     */
    BOTTOM;
}
