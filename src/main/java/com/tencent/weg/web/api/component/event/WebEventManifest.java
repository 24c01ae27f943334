/*
 * Pairs an event interface class with one implementation; the bound T2 extends T1 makes the
 * compiler reject an implementation of another interface.
 */
package com.tencent.weg.web.api.component.event;

/**
 * @param <T1> 定义的切面接口
 * @param <T2> 接口的实现类
 */
public class WebEventManifest<T1 extends IWebEvent, T2 extends T1> {

  private final Class<T1> eventClass;
  private final T2 event;

  public WebEventManifest(Class<T1> eventClass, T2 event) {
    this.eventClass = eventClass;
    this.event = event;
  }

  public T2 getEvent() {
    return this.event;
  }

  public Class<T1> getEventClass() {
    return eventClass;
  }
}
