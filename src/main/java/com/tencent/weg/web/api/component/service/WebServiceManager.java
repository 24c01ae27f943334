/*
 * Finds a service implementation for a service interface. registerService or registerServices map
 * an interface to an implementation class. The first get builds that class with its no-argument
 * constructor, caches the instance and returns the same instance on later calls. Registering an
 * interface again drops its cached instance, so the next get builds the new class. When no class
 * is registered or construction fails, get returns a dynamic proxy whose methods answer with
 * default values, so get never returns null.
 */
package com.tencent.weg.web.api.component.service;

import android.util.Log;

import com.tencent.weg.web.api.util.ReflectUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebServiceManager {

    private static final String TAG = "WebServiceManager";

    /**
     * Holds only instances built from registered classes. Fallback proxies are never stored, so
     * every get for an unregistered interface creates a fresh proxy.
     */
    private static final Map<Class<? extends IWebService>, IWebService> serviceCache = new ConcurrentHashMap<>();
    private static final Map<Class<? extends IWebService>, Class<? extends IWebService>> mServiceRepo = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends IWebService> T get(Class<T> clazz) {
        if (serviceCache.containsKey(clazz) && serviceCache.get(clazz) != null) {
            return (T) serviceCache.get(clazz);
        }

        IWebService service = null;
        Class<? extends IWebService> serviceCls = mServiceRepo.get(clazz);
        if (serviceCls != null) {

            try {
                // The class needs an accessible no-argument constructor. If it is abstract, has no
                // such constructor or the constructor cannot be accessed, the exception is logged
                // and the proxy fallback below is used.
                service = serviceCls.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "create service failed", e);
            }
        }

        if (service != null) {
            serviceCache.put(clazz, service);
            return (T) service;
        }

        // No registered implementation: fall back to a proxy returning default values
        Log.w(TAG, "get service " + clazz.getName() + " failed, try use default impl"  );
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] {clazz}, defaultInvocationHandler);
    }

    public static void registerService(Class<? extends IWebService> service, Class<? extends IWebService> impl) {
        mServiceRepo.put(service, impl);
        // Suppose get(A) already returned a Y. Calling registerService(A, X) evicts the Y, so the
        // next get(A) builds an X; references to the Y that were already handed out still point at
        // it.
        serviceCache.remove(service);
    }

    public static void registerServices(Map<Class<? extends IWebService>, Class<? extends IWebService>> services) {
        mServiceRepo.putAll(services);
        // Applies the same eviction to every interface key in the map, after the new classes are
        // in place.
        serviceCache.keySet().removeAll(services.keySet());
    }

    public static void clear() {
        // Instances and proxies already returned stay usable. Only later get calls see the empty
        // maps and fall back to proxies.
        mServiceRepo.clear();
        serviceCache.clear();
    }

    private static final InvocationHandler defaultInvocationHandler = new InvocationHandler() {
        private final Object param = new Object();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            // Object methods such as hashCode and toString run on a plain object and equals compares
            // identity, so the proxy behaves like an ordinary object. Every other method returns ReflectUtil's
            // default for its return type.
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                // param is one object shared by all default proxies, so hashCode and toString give
                // the same answers for every proxy while equals still tells proxies apart.
                return method.invoke(param, args);
            }
            return ReflectUtil.getDefaultValue(method.getReturnType());
        }
    };
}
