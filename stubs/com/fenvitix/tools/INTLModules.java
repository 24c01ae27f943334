// Stand-in for the INTL SDK core's plugin loader (outside code, not in the tree): loads a plugin
// by class name through its (String seqId) constructor, or its no-argument one where it has no
// such constructor, checks it is of the asked type, and keeps one instance per class name.
package com.fenvitix.tools;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

public class INTLModules {
    private static final INTLModules INSTANCE = new INTLModules();
    private final HashMap<String, Object> instances = new HashMap<>();

    public static INTLModules getInstance() {
        return INSTANCE;
    }

    /** Returns the plugin, or null when the class is missing, fails to load or is of another type. */
    public synchronized Object getChannelInstance(Class<?> type, String className, String seqId, boolean newInstance) {
        Object o = newInstance ? null : instances.get(className);
        if (o == null) {
            try {
                Class<?> cls = Class.forName(className);
                if (!type.isAssignableFrom(cls)) {
                    INTLLog.e("[ " + seqId + " ] " + className + " is not a " + type.getSimpleName());
                    return null;
                }
                try {
                    o = cls.getDeclaredConstructor(String.class).newInstance(seqId);
                } catch (NoSuchMethodException e) {
                    o = cls.getDeclaredConstructor().newInstance();
                }
            } catch (Exception | LinkageError e) {
                INTLLog.e("[ " + seqId + " ] load plugin " + className + ": " + (e.getCause() != null ? e.getCause() : e));
                return null;
            }
            instances.put(className, o);
        }
        return o;
    }
}
