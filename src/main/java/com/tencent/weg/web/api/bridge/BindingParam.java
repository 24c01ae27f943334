/*
 * Marks a bridge method argument; WebBridgeManager copies value, desc, required and defaultValue
 * into argsDoc, with defaultValue empty unless set.
 */
package com.tencent.weg.web.api.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 文件描述：用作修饰 {@link JSAPI} 注解中的参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface BindingParam {
    String value();

    String desc();

    boolean required() default true;

    String defaultValue() default "";
}
