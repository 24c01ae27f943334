package com.tencent.weg.web.api.ui;

import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.webview.IWebView;

/**
 * 内容层
 */
public interface IContent extends IUI {
  /**
   * 获取WebView实例
   */
  IWebView getWebView();

  /**
   * 获取debug模式的悬浮框
   */
  @Nullable
  View getDebugFloatView();

  /**
   * 是否开启调试入口
   */
    void toggleDebugEntry(boolean enable);

}
