/*
 * Checks, 3000 ms after being called, whether the web view shows a near-blank white page. It
 * snapshots the view, samples every tenth pixel in each direction, and treats over 95% pure-white
 * samples as white. For a white page it reports native_white_screen, then asks the page through
 * JavaScript whether its body has content and reports the answer as h5_white_screen.
 */
package com.tencent.weg.web.base.monitor;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.monitor.IDetector;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.HashMap;

public class WhiteScreenDetector implements IDetector {
    @Override
    public void detector(IWebView webView, String url) {
        webView.runOnUIThreadDelayed(() -> {
            // An unmeasured view has nothing to capture, so the check is skipped.
            if (webView.getView().getMeasuredWidth() == 0 || webView.getView().getMeasuredHeight() == 0) {
                return;
            }
            Bitmap currentBitmap = UIUtil.viewToBitmap(webView.getView());
            if (currentBitmap == null) {
                return;
            }
            int width = currentBitmap.getWidth();
            int height = currentBitmap.getHeight();
            // 因为绘制整个屏幕非常耗性能，通常情况下通过设置一个间隔数字来进行采样页面元素，我们每10个像素检测一次页面
            int laps = 10;
            int pixelsColor = 0;
            for (int x = 0; x < width; x += laps) {
                for (int y = 0; y < height; y += laps) {
                    if (currentBitmap.getPixel(x, y) == Color.WHITE) {
                        pixelsColor += 1;
                    }
                }
            }
            // The bitmap is recycled only after every getPixel call, since its pixels cannot be
            // read once recycled.
            currentBitmap.recycle();
            // For a 1080×1920 bitmap this is 108×192 = 20736 samples, so at least 19700 white
            // samples mark the page white.
            float pixelsTotal = (width / (float) laps) * (height / (float) laps);
            // 监控白屏阈值，普通的 App 不会白屏，也不会大面积的突然白屏，所以我们阈值设置比较大，为95%的时候则认为已经白屏
            boolean isWhiteScreen = pixelsColor * 100.0f / pixelsTotal > 95;
            HashMap<String, Object> params = MonitorUtil.buildCommonParams(webView);
            if (isWhiteScreen) {
                // 判断 js 页面是否有内容
                String js = "(function() { return document.body.innerHTML.length > 0; })();";
                webView.evaluateJavascript(js, result -> {
                    HashMap<String, Object> h5ResultParams = MonitorUtil.buildCommonParams(webView);
                    // Only a literal "false" result counts as an empty body. Any other result,
                    // including a missing one, reports is_white_screen as false.
                    if ("false".equals(result)) {
                        h5ResultParams.put("is_white_screen", true);
                    } else {
                        h5ResultParams.put("is_white_screen", false);
                    }
                    WebServiceManager.get(WebMonitorService.class).event(webView, "h5_white_screen", h5ResultParams);
                });
                WebServiceManager.get(WebMonitorService.class).event(webView, "native_white_screen", params);
            }
        }, 3000);
    }
}
