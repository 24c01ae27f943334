package com.tencent.weg.web.api.event;

import com.tencent.weg.web.api.component.event.IWebEvent;

/**
 * 1. 当前页面关闭必须对外统一调用该接口
 * 2. 需要在自定义事件进行页面关闭的统一处理完成通知
 */
public interface WebPageCloseInvokeEvent extends IWebEvent {

    /**
     * 页面关闭时将会回回调该函数
     *
     * @param pageId 页面id
     */
    void closePage(int pageId);

}
