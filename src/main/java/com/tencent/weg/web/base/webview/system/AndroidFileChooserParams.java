/*
 * Adapts the platform WebChromeClient.FileChooserParams to IFileChooserParam so that code outside
 * the system web view layer can read the chooser settings. Each method forwards to the wrapped
 * params with no conversion. No null check is made, so the params passed in must be non-null.
 */
package com.tencent.weg.web.base.webview.system;

import android.content.Intent;
import android.webkit.WebChromeClient;

import com.tencent.weg.web.api.webview.IFileChooserParam;

public class AndroidFileChooserParams implements IFileChooserParam {

    private final WebChromeClient.FileChooserParams params;

    public AndroidFileChooserParams(WebChromeClient.FileChooserParams params) {
        this.params = params;
    }

    @Override
    public Intent createIntent() {
        return params.createIntent();
    }

    @Override
    public String[] getAcceptTypes() {
        return params.getAcceptTypes();
    }

    @Override
    public String getFilenameHint() {
        return params.getFilenameHint();
    }

    @Override
    public int getMode() {
        return params.getMode();
    }

    @Override
    public CharSequence getTitle() {
        return params.getTitle();
    }

    @Override
    public boolean isCaptureEnabled() {
        return params.isCaptureEnabled();
    }
}
