/*
 * Dispatches calls on event interfaces to every registered handler through a JDK dynamic proxy.
 * Handlers live in two stores keyed by event class: a global one and one per IWebView. The
 * register and unregister methods edit these stores under the WebEventManager class lock. get
 * returns a cached proxy whose EventInvocationHandler reads both stores on each call, so a proxy
 * may be fetched before or after handlers are registered and each call reaches the handlers
 * present at that moment. Lifecycle registration pairs a per-view handler with a global
 * WebViewLifecycleEvent listener that removes it again.
 */
package com.tencent.weg.web.api.component.event;

import android.os.Build;

import com.tencent.weg.web.api.event.WebViewLifecycleEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebViewLifecycleEvent;
import com.tencent.weg.web.api.util.ReflectUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件管理器，目前只使用了动态代理的方法来实现事件回调。使能大量的event都能复用同样的逻辑
 */
public class WebEventManager {

  private static final String TAG = "WebEventManager";
  /**
   * One proxy per event class, created lazily by get; after clear the next get builds a new proxy.
   */
  private static final Map<Class<? extends IWebEvent>, IWebEvent> cacheEvent = new HashMap<>();
  /**
   * Global handlers per event class in registration order; a handler added twice is called twice.
   */
  private static final Map<Class<? extends IWebEvent>, CopyOnWriteArrayList<IWebEvent>> mGlobalEventRepo = new HashMap<>();
  /**
   * Per-view handlers: IWebView to event class to list, with views matched as HashMap keys by
   * their own equals and hashCode.
   */
  private static final Map<IWebView, Map<Class<? extends IWebEvent>, CopyOnWriteArrayList<IWebEvent>>> mWebViewEventRepo = new HashMap<>();

  /**
   * Empties all three maps without taking the class lock the mutators use. Proxies already handed
   * out keep working and simply find no handlers until new ones are registered.
   */
  public static void clear(){
    cacheEvent.clear();
    mGlobalEventRepo.clear();
    mWebViewEventRepo.clear();
  }

  /**
   * Returns the cached proxy for eventClass, or builds one bound to that class and caches it;
   * unlike the register methods this does not take the class lock.
   */
  public static <T extends IWebEvent> T get(Class<T> eventClass) {
    if (cacheEvent.containsKey(eventClass) && cacheEvent.get(eventClass) != null){
      return (T) cacheEvent.get(eventClass);
    }

    // The proxy implements only eventClass, loaded by that class's loader, so eventClass must be
    // an interface.
    T retObj = (T) Proxy.newProxyInstance(eventClass.getClassLoader(), new Class[]{eventClass},
        new EventInvocationHandler<>(eventClass));

    cacheEvent.put(eventClass,retObj);
    return retObj;
  }

  /**
   * 注册webview级别的事件
   * @param webView
   * @param eventImp
   */
  public static void registerEvent(IWebView webView,final Class<? extends IWebEvent>targetClass,
      IWebEvent eventImp) {
    synchronized (WebEventManager.class) {
      // Builds a fresh inner map holding just this handler and stores it for webView; used when
      // the view has no entry or a null one.
      Runnable runnable = () ->{
        CopyOnWriteArrayList<IWebEvent> list = new CopyOnWriteArrayList<>();
        list.add(eventImp);
        Map<Class<? extends IWebEvent>, CopyOnWriteArrayList<IWebEvent>> map = new HashMap<>();
        map.put(targetClass, list);
        mWebViewEventRepo.put(webView, map);
      };

      // Three cases: view and class known, append to the existing list; view known but class new,
      // add a one-element list; view unknown, run the runnable. E.g. registering A then B for the
      // same view and class gives [A, B], so A is called first.
      if (mWebViewEventRepo.containsKey(webView)){
        Map<Class<? extends IWebEvent>, CopyOnWriteArrayList<IWebEvent>> map = mWebViewEventRepo.get(webView);
        if (map != null) {
          if (map.containsKey(targetClass)) {
            CopyOnWriteArrayList<IWebEvent> list = map.get(targetClass);
            if (list != null) {
              //webview中已经存在注册的接口了
              list.add(eventImp);
            }
          } else {
            CopyOnWriteArrayList<IWebEvent> list = new CopyOnWriteArrayList<>();
            list.add(eventImp);
            map.put(targetClass, list);
          }
        }else {
          //map为空
          runnable.run();
        }
      }else {
        //该webView没有映射过
        runnable.run();
      }

    }
  }

  /**
   * 注册一个事件，同时与webview的生命周期绑定，在webview被回收时就会断开
   *
   * @param webView
   * @param eventImp
   */
  public static void registerEventWithLifecycle(
      IWebView webView, final Class<? extends IWebEvent> targetClass, IWebEvent eventImp) {
    // Adds the handler to the view's list and, within the same lock, a global
    // WebViewLifecycleEvent listener that watches only this webView.
    synchronized (WebEventManager.class) {
      registerEvent(webView, targetClass, eventImp);

      registerGlobalEvent(WebViewLifecycleEvent.class,
          new DefaultWebViewLifecycleEvent() {
            @Override
            public void onRecycle(IWebView recycleWebView) {
              // Identity comparison, so only the exact instance passed in triggers cleanup:
              // eventImp is removed from every view's list and the global list, the listener
              // removes itself, and empty entries for this view are pruned. onDestroy does the
              // same; once one has run the listener is gone, so the other later does nothing.
              if (recycleWebView == webView) {
                unregisterEvent(targetClass, eventImp);
                unregisterEvent(WebViewLifecycleEvent.class, this);
                removeWebViewIfEmpty(webView, targetClass);
              }
            }

            @Override
            public void onDestroy(IWebView destroyWebView) {
              if (destroyWebView == webView) {
                unregisterEvent(targetClass, eventImp);
                unregisterEvent(WebViewLifecycleEvent.class, this);
                removeWebViewIfEmpty(webView, targetClass);
              }
            }
          });
    }
  }

  /**
   * Drops targetClass from the view's map when its list is null or empty, then drops the view once
   * it has no classes left.
   */
  private static void removeWebViewIfEmpty(IWebView webView, Class<? extends IWebEvent> targetClass) {
    synchronized (WebEventManager.class) {
      Map<Class<? extends IWebEvent>, CopyOnWriteArrayList<IWebEvent>> map = mWebViewEventRepo.get(webView);
      if (map != null) {
        CopyOnWriteArrayList<IWebEvent> list = map.get(targetClass);
        if (list == null || list.isEmpty()) {
          map.remove(targetClass);
        }
      }
      if (map == null || map.isEmpty()) {
        mWebViewEventRepo.remove(webView);
      }
    }
  }

  /**
   * 注册全局事件
   * @param targetClass
   * @param eventImp
   */
  public static void registerGlobalEvent(Class<? extends IWebEvent>targetClass,IWebEvent eventImp){
    synchronized (WebEventManager.class) {
      // The first handler for a class creates its list and later ones append, so handlers run in
      // registration order.
      if (!mGlobalEventRepo.containsKey(targetClass)) {
        CopyOnWriteArrayList<IWebEvent> list = new CopyOnWriteArrayList<>();
        list.add(eventImp);
        mGlobalEventRepo.put(targetClass, list);
      } else {
        CopyOnWriteArrayList<IWebEvent> list = mGlobalEventRepo.get(targetClass);
        if (list != null) {
          list.add(eventImp);
        }
      }
    }
  }

  public static void unRegisterGlobalEvent(Class<? extends IWebEvent>targetClass,IWebEvent eventImp){
    synchronized (WebEventManager.class) {
      if (mGlobalEventRepo.containsKey(targetClass)){
        CopyOnWriteArrayList<IWebEvent> list = mGlobalEventRepo.get(targetClass);
        if (list != null){
          // Removes the first equal occurrence from the global list only; per-view lists are not
          // touched, unlike unregisterEvent.
          list.remove(eventImp);
        }
      }
    }
  }

  /**
   * Removes webEvent from the eventCls list of every view and from the global list, at most one
   * occurrence per list. Empty lists and views stay in place; removeWebViewIfEmpty does that
   * pruning.
   */
  public static void unregisterEvent(Class<? extends IWebEvent> eventCls, IWebEvent webEvent) {
    synchronized (WebEventManager.class) {
      Set<IWebView> webViewSet = mWebViewEventRepo.keySet();
      for (IWebView webView : webViewSet) {
        Map<Class<? extends IWebEvent>, CopyOnWriteArrayList<IWebEvent>> map =
            mWebViewEventRepo.get(webView);
        if (map != null && map.containsKey(eventCls)) {
          CopyOnWriteArrayList<IWebEvent> list = map.get(eventCls);
          if (list != null) {
            // Finds the first element equal to webEvent; remove(index) drops only that one, so a
            // handler registered twice for a view remains once.
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
              if (webEvent.equals(list.get(i))) {
                index = i;
                break;
              }
            }
            if (index != -1) {
              list.remove(index);
            }
          }
        }
      }

      if (mGlobalEventRepo.containsKey(eventCls)) {
        CopyOnWriteArrayList<IWebEvent> list = mGlobalEventRepo.get(eventCls);
        if (list != null) {
          int index = -1;
          for (int i = 0; i < list.size(); i++) {
            if (webEvent.equals(list.get(i))) {
              index = i;
              break;
            }
          }
          if (index != -1) {
            list.remove(index);
          }
        }
      }
    }
  }

  /**
   * Handler behind each proxy from get: every interface call gathers the handlers for eventClass
   * and invokes the same method on each with the same arguments.
   */
  public static class EventInvocationHandler<T extends IWebEvent> implements InvocationHandler {

    private final Class<T> eventClass;
    
    public EventInvocationHandler(Class<T> eventClass) {
      this.eventClass = eventClass;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      // A non-null default means the method is not void; it is logged, then returned after
      // dispatch, so whatever handlers return is ignored.
      Object retObj = ReflectUtil.getDefaultValue(method.getReturnType());
      if (retObj != null){
        WebLog.w(TAG,"event: " + eventClass.getName() + "." + method.getName() + " return type must be void");
      }

      // Handlers are copied into this local list while the class lock is held and invoked after it
      // is released, so a handler may register or unregister (as the lifecycle listener does to
      // itself) without altering the current dispatch.
      List<IWebEvent> totalEvents = new ArrayList<>();
      synchronized (WebEventManager.class) {
      List<IWebEvent> list = mGlobalEventRepo.get(eventClass);
      if (list != null && !list.isEmpty()){
        totalEvents.addAll(list);
      }

      // Global handlers come first, then those of every view in HashMap iteration order; a call is
      // not tied to one view, so each per-view handler receives every call.
      for (IWebView webView : mWebViewEventRepo.keySet()) {
        Map<Class<? extends IWebEvent>, CopyOnWriteArrayList<IWebEvent>> map =
            mWebViewEventRepo.get(webView);
        if (map != null) {
          if (map.containsKey(eventClass)) {
            CopyOnWriteArrayList<IWebEvent> tempList = map.get(eventClass);
            //这里会有并发问题，暂时没有想到更好的方案
            if (tempList != null){
              totalEvents.addAll(tempList);
            }
          }
        }
      }
      }

      if (totalEvents.isEmpty()) {
        return retObj;
      }

      // Each handler runs in its own try, so one failure is logged and the rest still run.
      for (IWebEvent event : totalEvents) {
        try {
          method.invoke(event, args);
        } catch (InvocationTargetException e) {
          Throwable t = e.getTargetException();
          // An AbstractMethodError thrown by a handler is dropped silently on SDK levels below N;
          // every other failure is logged with the handler's class name.
          if (t instanceof AbstractMethodError && Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            //ignore
          }else {
            WebLog.e(TAG, "invoke event failed, handler="+event.getClass().getName(), e.getTargetException());
          }
        } catch (Throwable e) {
          WebLog.e(TAG, "invoke event failed, handler="+event.getClass().getName(), e);
        }
      }

      return retObj;
    }
  }

}
