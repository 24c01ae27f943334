package com.tencent.weg.web.api.ui;

/**
 * 自定义浮层VIEW接口
 */
public interface ICustomView extends IUI {

  /**
   * 获取View的tag标识
   */
  String getTag();


}
