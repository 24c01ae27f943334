package com.tencent.weg.web.api.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectUtil {
    public ReflectUtil() {
    }

    public static Object getDefaultValue(Class<?> tClass) {
        if (tClass != Boolean.TYPE && tClass != Boolean.class) {
            if (tClass != Byte.TYPE && tClass != Byte.class) {
                if (tClass != Character.TYPE && tClass != Character.class) {
                    if (tClass != Short.TYPE && tClass != Short.class) {
                        if (tClass != Integer.TYPE && tClass != Integer.class) {
                            if (tClass != Long.TYPE && tClass != Long.class) {
                                if (tClass != Float.TYPE && tClass != Float.class) {
                                    if (tClass != Double.TYPE && tClass != Double.class) {
                                        if (tClass == String.class) {
                                            return "";
                                        } else if (tClass == List.class) {
                                            return new ArrayList();
                                        } else {
                                            return tClass == Map.class ? new HashMap() : null;
                                        }
                                    } else {
                                        return 0.0;
                                    }
                                } else {
                                    return 0.0F;
                                }
                            } else {
                                return 0L;
                            }
                        } else {
                            return 0;
                        }
                    } else {
                        return Short.valueOf((short)0);
                    }
                } else {
                    return Character.valueOf('\u0000');
                }
            } else {
                return Byte.valueOf((byte)0);
            }
        } else {
            return false;
        }
    }
}
