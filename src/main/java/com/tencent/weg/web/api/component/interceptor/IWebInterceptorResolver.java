/*
 * Decides whether one interceptor's result is accepted, which ends the chain.
 */
package com.tencent.weg.web.api.component.interceptor;

public interface IWebInterceptorResolver<T> {

  boolean resolve(T result);

}
