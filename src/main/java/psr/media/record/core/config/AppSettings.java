package psr.media.record.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import psr.media.record.core.RecordState;

/**
 * The recorder's named settings (bitrates, BGM count, audio engine, dialog position, durations),
 * as strings under their names. The recorder reads them through instance, config and switches,
 * which are the same store; nothing in the app writes them, so the readers' defaults apply unless
 * values are put.
 */
public final class AppSettings {
    public static final Map<String, String> values = new ConcurrentHashMap<>();
    public static final AppSettings instance = new AppSettings();
    public static final AppSettings config = instance;
    public static final AppSettings switches = instance;
    /** The record buffer length in milliseconds, "RecordDuration". */
    public static final Entry bufferConfig = new Entry("RecordDuration");

    public int intervalMs = 1000;

    public static final class Entry {
        public final String name;

        Entry(String name) {
            this.name = name;
        }

        public int getValue(int def) {
            try {
                return Integer.parseInt(values.get(name));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** The value, or null when it is not set. */
    public String getValue(String name) {
        return values.get(name);
    }

    /** The value, or "" when it is not set. */
    public String getString(String name) {
        String v = values.get(name);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String name, boolean def) {
        String v = values.get(name);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public int getRecordDuration(int def) {
        return bufferConfig.getValue(def);
    }

    /** Game audio capture is offered unless "GameAudioEnabled" is set to false. */
    public boolean isGameAudioEnabled() {
        return getBoolean("GameAudioEnabled", true);
    }

    public void setIntervalMs(int ms) {
        intervalMs = ms;
    }

    /** True while a recording runs: the activity pause and resume then pause and resume it. */
    public boolean isActive() {
        return RecordState.state == RecordState.RECORDING;
    }
}
