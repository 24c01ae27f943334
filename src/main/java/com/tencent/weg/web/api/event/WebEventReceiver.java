package com.tencent.weg.web.api.event;

import com.tencent.weg.web.api.component.event.IWebEvent;

/**
 * JS和原生APP通信：用于原生创建一个接收JS事件的实现类，由原生管理自定义管理这里所提供与去管理业务事件类型和内容
 */
public interface WebEventReceiver extends IWebEvent {

    /**
     * webview接收到消息
     * @param webViewId webview的id
     * @param eventType 消息类型
     * @param jsonEvent 消息内容
     */
    void onReceiveEvent(int webViewId,String eventType,String jsonEvent);

}
