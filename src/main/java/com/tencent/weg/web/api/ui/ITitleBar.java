/*
 * Extends IUI with title-bar operations: fitting the status bar, back button visibility, title
 * text, option menus added or removed by object or index, and background colour and alpha.
 */
package com.tencent.weg.web.api.ui;

/**
 * titleBar定义
 */
public interface ITitleBar extends IUI {

  void fitStatusBar();

  /**
   * 显示/隐藏返回按钮
   */
  void showBack(boolean boolIsShow);

  /**
   * 设置标题
   */
  void setTitle(String title);

  /**
   * 添加菜单
   */
  void addOptionMenu(OptionMenu menu);

  /**
   * 移除菜单，按菜单对象移除
   */
  void removeOptionMenu(OptionMenu optionMenuItem);

  /**
   * 移除菜单，按索引移除
   */
  void removeOptionMenu(int index);

  /**
   * 设置标题栏背景色
   */
  void setTitleBarBackground(int rgb);

  /**
   * 设置标题栏透明度
   */
  void setTitleBarAlpha(float alpha);


}
