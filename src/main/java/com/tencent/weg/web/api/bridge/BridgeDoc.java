/*
 * Runtime-retained annotation whose key, desc and type become the name, desc and type of a
 * callbackDoc entry in WebBridgeManager; isAndroidOnly is not copied there.
 */
package com.tencent.weg.web.api.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 文件描述：用于提供JSBridge方法，在FE侧对应的api文档
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface BridgeDoc {
    String key() default "";

    String desc() default "";

    String type() default "";

    boolean isAndroidOnly() default false; // 是否是仅Android容器支持的JSAPI
}
