/*
 * Keeps ConfigListener instances in a copy-on-write set, where adding an equal listener twice has
 * no effect.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ConfigListeners {

    public final CopyOnWriteArraySet<ConfigListener> listeners = new CopyOnWriteArraySet<>();
}
