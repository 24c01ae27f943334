/*
 * Callback that receives a BarProperties object when the system bar properties change.
 */
package com.tencent.weg.web.base.util.immersionbar;

public interface OnBarListener {
    /**
     * 您可以通过BarProperties拿到相应的值
     *
     * @param barProperties barProperties
     */
    void onBarChange(BarProperties barProperties);
}
