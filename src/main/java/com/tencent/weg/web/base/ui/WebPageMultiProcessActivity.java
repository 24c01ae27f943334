package com.tencent.weg.web.base.ui;

/**
 * 多进程画面容器
 */
public class WebPageMultiProcessActivity extends WebPageActivity {
}
