/*
 * Runtime-retained method annotation holding one APIScope value; it has no default, so every use
 * must name MAIN or ASYNC.
 */
package com.tencent.weg.web.api.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 文件描述：用于指定JSAPI方法的线程执行，选择在主线程或者子线程
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JSAPIScope {
    APIScope scope();
}
