package com.bytedance.tiktok.game.applog.impl.core;

/** The logger that Logger.FACTORY creates. */
public class DefaultLogger extends Logger {
}
