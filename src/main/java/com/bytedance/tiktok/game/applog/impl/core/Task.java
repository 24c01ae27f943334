package com.bytedance.tiktok.game.applog.impl.core;

/**
 * Contract for a unit of work that can be started, stopped, restarted and queried.
 */
public interface Task {
    void start();

    void stop();

    Object getResult();

    void restart();

    boolean isRunning();
}
