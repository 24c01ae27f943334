/*
 * Pairs an interceptor interface class with one implementation; the getters widen both to
 * IWebInterceptor types for callers that handle manifests of any interface.
 */
package com.tencent.weg.web.api.component.interceptor;

/**
 * @param <T1> 定义的拦截器接口
 * @param <T2> 拦截器的实现类
 */
public class WebInterceptorManifest<T1 extends IWebInterceptor,T2 extends T1> {

  private final Class<T1> interceptorClass;
  private final T2 interceptor;

  public WebInterceptorManifest(Class<T1> interceptorClass, T2 interceptor){
    this.interceptorClass = interceptorClass;
    this.interceptor = interceptor;
  }

  public IWebInterceptor getInterceptor(){
    return interceptor;
  }

  public Class<? extends IWebInterceptor>getInterceptorClass(){
    return interceptorClass;
  }
}
