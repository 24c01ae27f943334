package com.tencent.weg.web.api.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSBridge annotation
 * Methods that use this annotation can be called by the js side
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSAPI {

    /**
     * 方法描述
     */
    String desc();

    /**
     * getAvailableBridge filters methods by scene. getAllBridge emits the scene's ordinal, so
     * reordering JSAPIScene changes that output.
     */
    JSAPIScene scene() default JSAPIScene.SCENE_ALL;

    boolean isAndroidOnly() default false; // whether the method is an Android-only api
}
