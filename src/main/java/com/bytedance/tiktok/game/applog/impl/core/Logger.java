/*
 * Maps many convenience logging overloads onto a few core calls. Each overload fills in a default
 * level, a mode number, tags and a throwable, and passes them down to the six-argument log
 * inherited from BaseLogger. getInstance returns the shared DefaultLogger from the factory, not a
 * Logger.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import java.util.List;

public class Logger extends BaseLogger {
    public static final LoggerFactory FACTORY = new LazyFactory() {
        @Override
        public final Object create(Object[] args) {
            return new DefaultLogger();
        }
    };

    /**
     * Returns whatever FACTORY holds, a DefaultLogger built on the first get, cast to ILogger.
     */
    public static ILogger getInstance() {
        return (ILogger) FACTORY.get();
    }

    public final void fatal(String msg, Object... args) {
        // Level 5 with no tags. write then passes it on with mode 4.
        write(5, null, msg, args);
    }

    @Override
    public final void trace(int level, List<String> enabledTags, String pattern, Object... args) {
        // Mode 2 with no throwable.
        log(level, 2, enabledTags, null, pattern, args);
    }

    @Override
    public final void log(int level, List<String> enabledTags, String pattern, Object... args) {
        // Mode 1 with no throwable.
        log(level, 1, enabledTags, null, pattern, args);
    }

    @Override
    public final void log(int level, List<String> enabledTags, String pattern, Throwable throwable, Object... args) {
        // Mode 4, the mode used for every call that carries a throwable.
        log(level, 4, enabledTags, throwable, pattern, args);
    }

    @Override
    public final void log(List<String> enabledTags, String pattern, Throwable throwable, Object... args) {
        log(0, 4, enabledTags, throwable, pattern, args);
    }

    @Override
    public final void log(List<String> enabledTags, String pattern, Object... args) {
        // Goes through trace, so it logs with mode 2 rather than the mode 1 of the level-taking
        // overload.
        trace(0, enabledTags, pattern, args);
    }

    @Override
    public final void log(String pattern, Object... args) {
        log(0, null, pattern, args);
    }

    @Override
    public final void log(int level, String pattern, Object... args) {
        // The null resolves to the print overload that takes a tag list, so this logs with mode 3.
        print(level, null, pattern, args);
    }

    @Override
    public final void log(int level, String pattern, Throwable throwable, Object... args) {
        log(level, 4, null, throwable, pattern, args);
    }

    @Override
    public final void log(String pattern, Throwable throwable, Object... args) {
        // Resolves to the tag-list overload with a throwable, so this logs at level 0 with mode 4.
        log(null, pattern, throwable, args);
    }

    @Override
    public final void write(String pattern, Object... args) {
        // Ends in print with level 0 and no tags, which gives mode 3.
        print(0, null, pattern, args);
    }

    @Override
    public final void print(List<String> enabledTags, String pattern, Object... args) {
        print(0, enabledTags, pattern, args);
    }

    @Override
    public final void print(String pattern, Object... args) {
        // The null tags and null throwable select the throwable overload, so this logs at level 0
        // with mode 4.
        log(null, pattern, null, args);
    }

    @Override
    public final void print(int level, String pattern, Object... args) {
        // The null resolves to log(int, List, String, Object...), so this logs with mode 1. That
        // is the opposite of log(int, String, ...), which logs with mode 3.
        log(level, null, pattern, args);
    }

    @Override
    public final void print(int level, List<String> enabledTags, String pattern, Object... args) {
        // Mode 3, which the other print overloads reach.
        log(level, 3, enabledTags, null, pattern, args);
    }

    @Override
    public final void write(int level, List<String> enabledTags, String pattern, Object... args) {
        // Mode 4 with no throwable.
        log(level, 4, enabledTags, null, pattern, args);
    }

    @Override
    public final void write(List<String> enabledTags, String pattern, Object... args) {
        // Ends in log with a level and tags, so this logs at level 0 with mode 1.
        log(0, enabledTags, pattern, args);
    }
}
