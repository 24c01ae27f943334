package com.tencent.weg.web.api.component.event;

/**
 * 定义需要使用event事件使用的接口
 *
 */
public interface IWebEvent {

}
