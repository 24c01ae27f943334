package com.tencent.weg.web.api.ui;

/**
 * Loading视图
 */
public interface ILoadingView extends IUI {

  /**
   * 设置进度展示
   */
  void setProgress(int progress);
}
