/*
 * Shared resolver constants for WebInterceptorManager.get; these do not override equals, so
 * passing the same constant again yields an equal cache key and reuses the proxy.
 */
package com.tencent.weg.web.api.component.interceptor;

/**
 * 定义一些常用的拦截器结果识别器
 */
public class DefaultInterceptorResolver {

  //识别boolean类型，如果为true认为拦截成功
  public static final IWebInterceptorResolver<Boolean> boolResolver = new IWebInterceptorResolver<Boolean>() {
    @Override
    public boolean resolve(Boolean result) {
      // Unboxing a null result throws NullPointerException; the proxy's catch logs it and moves on
      // to the next interceptor.
      return result;
    }
  };

  //识别boolean类型，如果为false认为拦截成功
  public static final IWebInterceptorResolver<Boolean> boolFalseResolver = new IWebInterceptorResolver<Boolean>() {
    @Override
    public boolean resolve(Boolean result) {
      return !result;
    }
  };

  //当结果不为null时拦截成功
  public static final IWebInterceptorResolver<Object> noNullResolver = new IWebInterceptorResolver<Object>() {
    @Override
    public boolean resolve(Object result) {
      return result != null;
    }
  };

  //不做任何拦截的解析
  public static final IWebInterceptorResolver<Object> notInterceptResolver = new IWebInterceptorResolver<Object>() {
    @Override
    public boolean resolve(Object result) {
      // Never accepts, so every interceptor runs and the last non-throwing result is returned.
      return false;
    }
  };
}
