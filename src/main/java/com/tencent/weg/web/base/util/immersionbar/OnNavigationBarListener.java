package com.tencent.weg.web.base.util.immersionbar;

/**
 * <p>简介:导航栏监听 </p>
 */
public interface OnNavigationBarListener {
    /**
     * 导航栏显示或隐藏的监听
     *
     * @param show true为显示，false为隐藏
     * @param type {@link NavigationBarType}，
     */
    void onNavigationBarChange(boolean show, NavigationBarType type);
}
