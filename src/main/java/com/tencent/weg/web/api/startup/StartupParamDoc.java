package com.tencent.weg.web.api.startup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 启动参数的属性注释
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface StartupParamDoc {
    /**
     * 属性描述
     */
    String desc();
    /**
     * 默认值
     */
    String defaultValue();

    /**
     * 属性限制，仅针对Android有效
     */
    boolean isAndroidOnly() default false;

    /**
     * 属性限制，仅针对iOS有效
     */
    boolean isIOSOnly() default false;
}
