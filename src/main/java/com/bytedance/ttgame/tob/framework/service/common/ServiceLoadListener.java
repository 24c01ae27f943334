/*
 * Callback that putService invokes once with a newly stored service.
 */
package com.bytedance.ttgame.tob.framework.service.common;

public interface ServiceLoadListener<T> {
  void onServiceLoaded(Object service);
}
