package com.tencent.weg.web.game.bridge;

/**
 * Web生命周期事件
 */
public class GameWebEvent {
    // 创建事件
    public static final String EVENT_ON_CREATE = "on_create";
    // 销毁事件
    public static final String EVENT_ON_DESTROY = "on_destroy";
    // 显示事件
    public static final String EVENT_ON_SHOW = "on_show";
    // 隐藏事件
    public static final String EVENT_ON_HIDE = "on_hide";
    // 恢复事件
    public static final String EVENT_ON_RESUME = "on_resume";
    // 暂停事件
    public static final String EVENT_ON_PAUSE = "on_pause";
    // 打开页面事件
    public static final String EVENT_OPEN_PAGE = "open_page";
    // 关闭页面事件
    public static final String EVENT_CLOSE_PAGE = "close_page";
}
