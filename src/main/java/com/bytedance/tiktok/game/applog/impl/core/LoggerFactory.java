package com.bytedance.tiktok.game.applog.impl.core;

/** Hands out a shared object. */
public abstract class LoggerFactory {
    public abstract Object get(Object... args);
}
