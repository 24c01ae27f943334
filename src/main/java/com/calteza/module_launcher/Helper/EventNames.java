/*
 * Holds string constants naming events, for use as the String event types that EventBus keys its
 * observer lists by.
 */
package com.calteza.module_launcher.Helper;

public class EventNames {

    /*
    iTest 遊戲資訊更新事件
    */
    public static final String EVENT_UPDATE_BQ_INFO = "EventUpdateBQInfo";

    /*
    進度條控制事件
    */
    public static final String EVENT_INIT_UNPACK_PROGRESS = "EventInitUnpackProgress";
    /**
     * Values must stay distinct, because EventBus looks up observers by exact string equality of
     * the type.
     */
    public static final String EVENT_UPDATE_PROGRESS = "EventUpdateProgress";
    public static final String EVENT_HIDE_PROGRESS = "EventHideProgress";

    /*
    悟空引擎初始化事件
    */
    public static final String EVENT_WUKONG_INIT_COMPLETE = "EventWukongInitComplete";

    /*
    FatMessage 訊息事件
    */
    public static final String EVENT_FAT_MESSAGE_STATE = "EventFatMessageState";
}
