/*
 * Presents X5 file chooser parameters through the app's IFileChooserParam interface by forwarding
 * each getter unchanged to the wrapped object.
 */
package com.tencent.weg.web.base.webview.x5;

import android.content.Intent;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.weg.web.api.webview.IFileChooserParam;

public class X5FileChooserParams implements IFileChooserParam {

  /**
   * Not null-checked, so a null params object makes every getter throw.
   */
  private final WebChromeClient.FileChooserParams params;

  public X5FileChooserParams(WebChromeClient.FileChooserParams params) {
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
