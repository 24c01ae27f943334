/*
 * Stand-in for the BqLog Java wrapper (bq.log; its native library is not served by any registry).
 * Each log is kept in a registry by id and name and writes its lines through android.util.Log, with
 * the log's name as the tag; "{}" and "{N}" in a format take the arguments in turn or by index.
 */
package bq;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class log {
    private static final Map<Long, log> logs_by_id = new ConcurrentHashMap<>();
    private static final Map<String, log> logs_by_name = new ConcurrentHashMap<>();
    private static long next_id = 1;

    protected long log_id;
    protected String name = "";
    protected List<String> categories = new ArrayList<>();

    protected log() {
    }

    protected log(log l) {
        if (l != null) {
            log_id = l.log_id;
            name = l.name;
            categories = l.categories;
        }
    }

    /** Registers a log under its name; a second log under the same name replaces the first. */
    public static synchronized long create(String name, String[] category_names) {
        log l = new log();
        l.log_id = next_id++;
        l.name = name;
        l.categories = Arrays.asList(category_names);
        logs_by_id.put(l.log_id, l);
        logs_by_name.put(name, l);
        return l.log_id;
    }

    public static log get_log_by_id(long id) {
        log l = logs_by_id.get(id);
        return l != null ? l : new log();
    }

    public static log get_log_by_name(String log_name) {
        log l = log_name == null ? null : logs_by_name.get(log_name);
        return l != null ? l : new log();
    }

    public boolean is_valid() {
        return log_id != 0;
    }

    public String get_name() {
        return name;
    }

    public void force_flush() {
    }

    public boolean info(String format, Object... args) {
        return do_log(null, bq.def.log_level.info, format, args);
    }

    public boolean error(String format, Object... args) {
        return do_log(null, bq.def.log_level.error, format, args);
    }

    public boolean fatal(String format, Object... args) {
        return do_log(null, bq.def.log_level.fatal, format, args);
    }

    protected boolean do_log(bq.def.log_category_base category, bq.def.log_level level, String format, Object... args) {
        if (!is_valid()) {
            return false;
        }
        String cat = category == null || category.index <= 0 || category.index >= categories.size()
                ? "" : "[" + categories.get((int) category.index) + "] ";
        Log.println(level.priority, name, cat + format(format, args));
        return true;
    }

    static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < format.length()) {
            int open = format.indexOf('{', i);
            int close = open < 0 ? -1 : format.indexOf('}', open);
            if (close < 0) {
                sb.append(format, i, format.length());
                break;
            }
            sb.append(format, i, open);
            String inner = format.substring(open + 1, close);
            int index = inner.isEmpty() ? next++ : inner.matches("\\d+") ? Integer.parseInt(inner) : -1;
            if (index >= 0 && args != null && index < args.length) {
                sb.append(args[index]);
            } else {
                sb.append(format, open, close + 1);
            }
            i = close + 1;
        }
        return sb.toString();
    }
}
