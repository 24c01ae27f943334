/*
 * Maps a Java class to a JavaScript-style type name through a fixed table filled in the static
 * block.
 */
package com.tencent.weg.web.api.util;

import java.util.HashMap;
import java.util.Map;

public class JSUtil {

    private static final Map<Class<?>, String> TYPE_MAPPING = new HashMap<>();

    static {
        TYPE_MAPPING.put(int.class, "number");
        TYPE_MAPPING.put(long.class, "number");
        TYPE_MAPPING.put(float.class, "number");
        TYPE_MAPPING.put(double.class, "number");
        TYPE_MAPPING.put(boolean.class, "boolean");
        TYPE_MAPPING.put(char.class, "string");
        TYPE_MAPPING.put(Integer.class, "number");
        TYPE_MAPPING.put(Long.class, "number");
        TYPE_MAPPING.put(Float.class, "number");
        TYPE_MAPPING.put(Double.class, "number");
        TYPE_MAPPING.put(Boolean.class, "boolean");
        TYPE_MAPPING.put(Character.class, "string");
        TYPE_MAPPING.put(String.class, "string");
        TYPE_MAPPING.put(Object.class, "object");
        TYPE_MAPPING.put(void.class, "void");
    }

    /**
     * Arrays recurse on the component type, e.g. int[][] gives number[][]; any class not in the
     * table, such as byte or short, gives object.
     */
    public static String mapToJsType(Class<?> type) {
        if (TYPE_MAPPING.containsKey(type)) {
            return TYPE_MAPPING.get(type);
        } else if (type.isArray()) {
            return mapToJsType(type.getComponentType()) + "[]";
        } else {
            return "object";
        }
    }
}
