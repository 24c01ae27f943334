/*
 * Creates a proxy that implements the interface type. Each call is forwarded by reflection to the
 * public method of the same name and parameter types on object, so object does not have to declare
 * that interface.
 */
package com.tencent.weg.web.base.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DynamicProxy {

    /**
     * 动态代理
     */
    public static <T> T dynamicProxy(Class<T> type, Object object) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                try {
                    // Any lookup or invocation failure, including an exception thrown by the
                    // target method, is printed and the call returns null.
                    return object.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(object, args);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        @SuppressWarnings("unchecked")
        T result = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
        return result;
    }
}
