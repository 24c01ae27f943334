/*
 * Extends IUI with setters for a tab bar's refresh state, background colour and alpha, system
 * navigation bar styling, and back/forward availability.
 */
package com.tencent.weg.web.api.ui;

/**
 * tab定义视图
 */
public interface ITabBar  extends IUI {

  /**
   * 设置刷新状态
   */
  void setIsRefreshing(boolean isLoading);


  /**
   * 设置tab栏背景色
   */
  void setTabBarBackground(int rgb);

  /**
   * 设置tab栏透明度
   */
  void setTabBarAlpha(float alpha);

  /**
   * 设置系统导航栏背景
   */
  void setSystemNavigationBarBackground(int boolIsLight);

  void fitSystemNavigationBar();

  void setCanGoBack(boolean canGoBack);

  void setCanGoForward(boolean canGoForward);
}
