/*
 * Chains several implementations of an interceptor interface behind one dynamic proxy and returns
 * the first result a resolver accepts. addInterceptor and removeInterceptor edit per-class lists
 * under the WebEventManager class lock. get builds or reuses a proxy keyed by class, default value
 * and resolver, and its InterceptorInvocationHandler reads the lists on each call. When no result
 * is accepted the proxy falls back to the last result, then the default value, then ReflectUtil's
 * default for the return type.
 */
package com.tencent.weg.web.api.component.interceptor;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.util.ReflectUtil;
import com.tencent.weg.web.api.util.WebLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定义一个拦截的切面机制。通过多个切面实现，来完成一个多个操作生效的结果
 *
 */
public class WebInterceptorManager {

  private static final String TAG = "WebEventManager";
  /**
   * Each distinct (class, default, resolver) triple gets its own proxy.
   */
  private static final Map<ProxyCacheKey, Object> mProxyCache = new ConcurrentHashMap<>();

  /**
   * Appends to the class's list; call order follows add order and the first accepted result stops
   * the chain. Locks on WebEventManager.class, the same lock the event manager uses.
   */
  public static void addInterceptor(Class<? extends IWebInterceptor>targetClass, IWebInterceptor eventImp) {
    synchronized (WebEventManager.class) {
      if (!mInterceptorRepo.containsKey(targetClass)) {
        CopyOnWriteArrayList<IWebInterceptor> list = new CopyOnWriteArrayList<>();
        list.add(eventImp);
        mInterceptorRepo.put(targetClass, list);
      } else {
        CopyOnWriteArrayList<IWebInterceptor> list = mInterceptorRepo.get(targetClass);
        if (list != null) {
          list.add(eventImp);
        }
      }
    }
  }

  public static void clear(){
    synchronized (WebEventManager.class) {
      mInterceptorRepo.clear();
      mProxyCache.clear();
    }
  }

  /**
   * Null default with noNullResolver: the first non-null result wins.
   */
  public static <T extends IWebInterceptor> T get(Class<T> interceptorCls) {
    return get(interceptorCls, null, DefaultInterceptorResolver.noNullResolver);
  }

  public static <T extends IWebInterceptor> T getWithDefaultValue(Class<T> interceptorCls, Object defValue) {
    return get(interceptorCls, defValue, DefaultInterceptorResolver.noNullResolver);
  }

  /**
   * No default value: when nothing is accepted, the last result or the return type's default is
   * returned.
   */
  public static <T extends IWebInterceptor> T getWithInterceptor(Class<T> interceptorCls,
      IWebInterceptorResolver intercept) {
    return get(interceptorCls, null, intercept);
  }

  /**
   * Removes only the first equal occurrence; an emptied list stays in the map.
   */
  public static void removeInterceptor(Class<? extends IWebInterceptor> targetClass, IWebInterceptor eventImp){
    synchronized (WebEventManager.class) {
      if (mInterceptorRepo.containsKey(targetClass)){
        CopyOnWriteArrayList<IWebInterceptor> list = mInterceptorRepo.get(targetClass);
        if (list != null){
          list.remove(eventImp);
        }
      }
    }
  }

  public static <T extends IWebInterceptor> T get(Class<T> interceptorCls,
      Object defValue, IWebInterceptorResolver intercept) {
    // A new key per call, compared by value, so repeated calls with equal arguments reuse one
    // proxy. Two threads may both miss and build proxies; the later put wins, and both read the
    // same lists.
    ProxyCacheKey cacheKey = new ProxyCacheKey(interceptorCls, defValue, intercept);
    IWebInterceptor impl = (IWebInterceptor) mProxyCache.get(cacheKey);
    if (impl != null) {
      return (T) impl;
    }

    impl = (IWebInterceptor) Proxy.newProxyInstance(interceptorCls.getClassLoader(),
        new Class[]{interceptorCls},
        new InterceptorInvocationHandler<>(interceptorCls, defValue, intercept));

    mProxyCache.put(cacheKey, impl);
    return (T) impl;
  }

  /**
   * Interceptors per interface class in add order; the proxy handler reads it without the lock.
   */
  private final static Map<Class<? extends IWebInterceptor>, CopyOnWriteArrayList<IWebInterceptor>> mInterceptorRepo = new ConcurrentHashMap<>();

  public static final class ProxyCacheKey {

    private final Class<? extends IWebInterceptor> interceptorClass;
    private final Object defaultValue;
    private final IWebInterceptorResolver resolver;

    public ProxyCacheKey(Class<? extends IWebInterceptor> interceptorClass,
        Object defaultValue, IWebInterceptorResolver resolver) {
      this.interceptorClass = interceptorClass;
      this.defaultValue = defaultValue;
      this.resolver = resolver;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof ProxyCacheKey)) {
        return false;
      }
      // Null default and null resolver match themselves. Equal defaults such as Integer 0 twice
      // match, but 0 and 0L do not, and a resolver matches per its own equals.
      return Objects.equals(interceptorClass,
          ((ProxyCacheKey) o).interceptorClass)
          && Objects.equals(defaultValue, ((ProxyCacheKey) o).defaultValue)
          && Objects.equals(resolver, ((ProxyCacheKey) o).resolver);
    }

    @Override
    public int hashCode() {
      return Objects.hash(interceptorClass, defaultValue, resolver);
    }
  }

  /**
   * Holds one cached proxy's settings; the interceptor list is looked up in mInterceptorRepo on
   * each call, so interceptors added after get still apply.
   */
  public static final class InterceptorInvocationHandler<T extends IWebInterceptor> implements InvocationHandler {
    private final Class<T> interceptorClass;
    private final IWebInterceptorResolver resolver;
    private final Object defaultValue;

    public InterceptorInvocationHandler(Class<T> interceptorClass,
        Object defaultValue, IWebInterceptorResolver resolver) {
      this.interceptorClass = interceptorClass;
      this.resolver = resolver;
      this.defaultValue = defaultValue;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      List<IWebInterceptor> list = mInterceptorRepo.get(interceptorClass);
      if (list != null && !list.isEmpty()) {
        List<Object> retList = new ArrayList<>();
        // A CopyOnWriteArrayList iterates the array as it was when the loop began, so concurrent
        // adds or removes do not affect this call.
        for (IWebInterceptor interceptor : list) {
          try {
            // 执行代理方法并处理结果
            Object result = method.invoke(interceptor, args);

            // Inside the try, so a resolver that throws is logged like a failing interceptor and
            // that result is not kept.
            if (resolver.resolve(result)) {
              return result;
            } else {
              // Rejected results are kept. If nothing is accepted, the last rejected one is
              // returned, unless it is null and defaultValue is set. For example, with
              // noNullResolver two interceptors returning null give defValue.
              retList.add(result);
            }
          } catch (Throwable e) {
            WebLog.e(TAG, "invoke interceptor failed", e);
          }
        }

        // E.g. with boolResolver, default TRUE and results false, false: the last is false and
        // non-null, so false is returned and the default ignored.
        if (!retList.isEmpty() && (retList.get(retList.size() - 1) != null || defaultValue == null)) {
          return retList.get(retList.size() - 1);
        }

        // Reached when every interceptor threw or the last result is null.
        if (defaultValue != null) {
          return defaultValue;
        }

        return ReflectUtil.getDefaultValue(method.getReturnType());

      } else {
        // With no interceptors registered, a set default is returned without logging a warning.
        if (defaultValue != null) {
          return defaultValue;
        }
        WebLog.w(TAG, "interceptor impl not found! class=" + interceptorClass.getName());
        return ReflectUtil.getDefaultValue(method.getReturnType());
      }
    }
  }
}
