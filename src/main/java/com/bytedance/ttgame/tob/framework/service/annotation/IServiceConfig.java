/*
 * Service factory: newInstance returns an Object that ServiceManager casts to IService.
 */
package com.bytedance.ttgame.tob.framework.service.annotation;

public interface IServiceConfig<T> {
  Object newInstance();
}
