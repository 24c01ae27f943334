/*
 * Integer codes 0 to 3 that select which bars a page hides; callers compare against these exact
 * values.
 */
package com.tencent.weg.web.api.constant;

public class BarStyle {

    /**
     * 不隐藏
     */
    public static final int HIDE_NON = 0;

    /**
     * 隐藏全部栏
     */
    public static final int HIDE_BAR = 1;

    /**
     * 隐藏标题栏
     */
    public static final int HIDE_TITLE_BAR = 2;

    /**
     * 隐藏底部导航栏
     */
    public static final int HIDE_TAB_BAR = 3;
}
