package com.tencent.weg.web.base.util.immersionbar;

/**
 * <p>简介:软键盘监听 </p>
 */
public interface OnKeyboardListener {
    /**
     * 软键盘改变后会自动回调此方法
     *
     * @param isPopup        是否弹出软键盘
     * @param keyboardHeight 软键盘高度
     */
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
