package com.tencent.weg.web.api.component.interceptor;

/**
 * 定义拦截器的接口
 * 约定：拦截器中的方法返回结果不能为void
 */
public interface IWebInterceptor {

}
