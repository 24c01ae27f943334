/*
 * Common contract for UI layers: attach to a parent with the web view and startup params, then
 * detach, show, hide, report visibility and expose the root view.
 */
package com.tencent.weg.web.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.webview.BaseWEGWebView;

public interface IUI {

  void attach(ViewGroup parent, BaseWEGWebView webView, AbsStartupParams startupParams);

  void detach();

  void show();

  void hide();

  boolean isVisible();

  View getView();
}
