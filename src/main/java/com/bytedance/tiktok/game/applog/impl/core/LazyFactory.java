package com.bytedance.tiktok.game.applog.impl.core;

/** Creates its object on the first get and returns the same one afterwards. */
public abstract class LazyFactory extends LoggerFactory {
    private volatile Object instance;

    public abstract Object create(Object[] args);

    @Override
    public final Object get(Object... args) {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create(args);
                }
            }
        }
        return instance;
    }
}
