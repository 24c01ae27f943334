package com.tencent.weg.web.api.ui;

import com.tencent.weg.web.api.webview.LoadErrorReason;

/**
 * 错误视图
 */
public interface IErrorView extends IUI {

  /**
   * 显示错误视图
   */
  void show(LoadErrorReason errorReason);

  /**
   * 显示错误视图
   */
  @Override
  void show();

}
