/*
 * Provides the debug service: it builds a wrap-content DebugFloatBallView tied to the given web
 * view, with dragging set by the caller. getDebugInfo ignores its type and returns the same empty
 * result for every type.
 */
package com.tencent.weg.web.debug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.weg.web.api.service.WebDebugService;
import com.tencent.weg.web.api.webview.IWebView;

public class WebDebugServiceImpl implements WebDebugService {

    @Override
    public View getDebugFloatBallView(Context context, IWebView webView, boolean draggable) {
        DebugFloatBallView view = new DebugFloatBallView(context, webView);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setDraggable(draggable);
        return view;
    }

    @Override
    public String getDebugInfo(String type) {
        return "";
    }
}
