package com.tencent.weg.web.base.util.immersionbar;

/**
 * Delivers the notch height through a callback instead of a return value.
 */
public interface NotchCallback {
    /**
     * 获取刘海屏或者水滴屏的高度
     *
     * @param notchHeight Height of notch.
     */
    void onNotchHeight(int notchHeight);
}
