/*
 * Passes each candidate point that the ZXing decoder reports straight to the scanner view, so it
 * can be drawn while decoding runs.
 */
package com.fenvitix.zxing;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.fenvitix.view.INTLQRScannerView;

/***
 * 关键内容绘制回调
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

    private final INTLQRScannerView viewfinderView;

    public ViewfinderResultPointCallback(INTLQRScannerView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }

}
