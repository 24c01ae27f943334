/*
 * Marker interface bound to an IService type; it declares no methods.
 */
package com.bytedance.ttgame.tob.framework.service.annotation;

public interface IServiceFactory<T extends IService> {
}
