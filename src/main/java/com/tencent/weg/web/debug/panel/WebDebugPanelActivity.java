/*
 * Shows a DebugPanel full-screen for one pooled web view, chosen by an int id from the launching
 * intent, with custom enter and exit transitions. If the id is missing or 0, or the pool has no
 * web view for it, the activity finishes at once.
 */
package com.tencent.weg.web.debug.panel;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.game.bridge.R;

public class WebDebugPanelActivity extends Activity {
    /**
     * Callers put the web view's int id under this key; an id of 0 is treated as no id.
     */
    public static final String KEY_WEB_ID = "web_id";

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.weg_web_debug_no_anim,R.anim.weg_web_debug_bottom_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter animation is set here and the exit animation in finish. Every path that closes
        // the activity, including the early finish calls below, therefore uses the same exit
        // transition.
        overridePendingTransition(R.anim.weg_web_debug_bottom_in,R.anim.weg_web_debug_no_anim);
        super.onCreate(savedInstanceState);
        int webId = getIntent().getIntExtra(KEY_WEB_ID, 0);
        if(webId != 0){
            WebViewPoolService webViewPoolService = WebServiceManager.get(WebViewPoolService.class);
            BaseWEGWebView baseWEGWebView = webViewPoolService.getWebView(webId);
            if(baseWEGWebView != null){
                DebugPanel debugPanel = new DebugPanel(this, baseWEGWebView);
                setContentView(debugPanel);
                if(getActionBar() != null) {
                    getActionBar().hide();
                }
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
