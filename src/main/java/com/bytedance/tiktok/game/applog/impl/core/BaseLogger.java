package com.bytedance.tiktok.game.applog.impl.core;

import android.util.Log;

import java.util.List;

/**
 * Every overload of a logger ends here: the pattern's "{}" are filled with the args in order and
 * the line goes to android.util.Log under the first tag (or "AppLog"); levels 0..5 map to
 * verbose..assert, higher levels to debug. code tells which overload the call came through.
 */
public abstract class BaseLogger implements ILogger {
    public void log(int level, int code, List<String> tags, Throwable throwable, String pattern, Object... args) {
        String tag = tags == null || tags.isEmpty() ? "AppLog" : tags.get(0);
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        String text = pattern == null ? "" : pattern;
        int at;
        while ((at = text.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
            sb.append(text, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(text.substring(from));
        int priority = level >= 0 && level <= 5 ? Log.VERBOSE + level : Log.DEBUG;
        Log.println(priority, tag, throwable == null ? sb.toString() : sb + "\n" + Log.getStackTraceString(throwable));
    }
}
