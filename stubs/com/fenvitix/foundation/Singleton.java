// Stand-in for the INTL SDK core's plugin singletons (outside code, not in the tree): one
// instance per class, made through its (String seqId) constructor.
package com.fenvitix.foundation;

import java.util.HashMap;

public class Singleton {
    private static final HashMap<Class<?>, Object> sInstances = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getSingleton(Class<T> cls, String seqId) {
        Object o = sInstances.get(cls);
        if (o == null) {
            try {
                o = cls.getDeclaredConstructor(String.class).newInstance(seqId);
            } catch (Exception e) {
                INTLLog.e("[ " + seqId + " ] getSingleton " + cls.getName() + ": " + e);
                return null;
            }
            sInstances.put(cls, o);
        }
        return (T) o;
    }
}
