package psr.media.record.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recorder's numeric switches, shared by every part of the recorder: what
 * ScreenRecordAssistant sets, the recorder, the encoders and the float dialog read.
 * Values are kept as written; numbers are read back through Number, so a key written as int and
 * read as long (or the reverse) still gives its value.
 */
public final class FeatureSwitch {
    public static final Map<Integer, Object> values = new ConcurrentHashMap<>();

    public static int getInt(int key, int def) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public static long getLong(int key, long def) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    public static float getFloat(int key, float def) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).floatValue() : def;
    }

    public static boolean getBoolean(int key, boolean def) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public static boolean isEnabled(int key, boolean def) {
        return getBoolean(key, def);
    }

    public static void setInt(int key, int value) {
        values.put(key, value);
    }

    public static void putInt(int key, int value) {
        values.put(key, value);
    }

    public static void setFloat(int key, float value) {
        values.put(key, value);
    }

    public static void setBoolean(int key, boolean value) {
        values.put(key, value);
    }
}
