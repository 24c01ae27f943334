/*
 * Fallback factory that getService uses when no registered config yields a service.
 */
package com.bytedance.ttgame.tob.framework.service.common;

public interface ServiceCreator<T> {
  Object create();
}
