package com.tencent.weg.web.api.service;

import com.tencent.weg.web.api.component.service.IWebService;

/**
 * 日志服务: WebLog hands each line to it while isLoggable() is true.
 */
public interface WebLogService extends IWebService {

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable throwable);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);

    void log(int priority, String tag, String msg);

    boolean isLoggable();
}
