/*
 * Sixteen overloads that differ only in which of level, tags and throwable they take besides the
 * "{}" pattern and its arguments.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import java.util.List;

/**
 * The AppLog core's logging API: a level, optional tags and a "{}" pattern with its arguments.
 */
public interface ILogger {
    void trace(int level, List<String> enabledTags, String pattern, Object... args);
    void log(int level, List<String> enabledTags, String pattern, Object... args);
    /**
     * Because the throwable is declared before the varargs, a call such as log(5, tags, "x", e)
     * picks this more specific overload, so e is not used as a pattern argument.
     */
    void log(int level, List<String> enabledTags, String pattern, Throwable throwable, Object... args);
    void log(List<String> enabledTags, String pattern, Throwable throwable, Object... args);
    void log(List<String> enabledTags, String pattern, Object... args);
    void log(String pattern, Object... args);
    void log(int level, String pattern, Object... args);
    /**
     * TaskExecutor and EventSender call this overload. If it is routed through BaseLogger, their
     * levels 6 and 5 come out as debug and assert.
     */
    void log(int level, String pattern, Throwable throwable, Object... args);
    void log(String pattern, Throwable throwable, Object... args);
    void write(String pattern, Object... args);
    void write(int level, List<String> enabledTags, String pattern, Object... args);
    void write(List<String> enabledTags, String pattern, Object... args);
    void print(List<String> enabledTags, String pattern, Object... args);
    void print(String pattern, Object... args);
    void print(int level, String pattern, Object... args);
    void print(int level, List<String> enabledTags, String pattern, Object... args);
}
