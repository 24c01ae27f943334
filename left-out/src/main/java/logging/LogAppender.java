/*
 * Builds or reuses the process-wide LogBuffer and wraps it in a new LogAppender, and also prints
 * long messages to logcat in fixed-size pieces. On first open, the buffer gets storage and an
 * encoder only when LogHolder settings exist, plus a writer and a 153600-byte memory-mapped log
 * file with a 12-byte header. When the settings are enabled, it also gets its first queued auto
 * flush. Later opens skip all of this and share the same buffer.
 */
package logging;

import android.util.Log;

import config.LogHolder;
import config.LogSettings;
import paths.LogPaths;
import storage.LogEncoder;
import storage.LogStorage;
import storage.LogWriter2;
import stream.ByteSink;
import stream.StreamWriter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public final class LogAppender {

    public LogBuffer buffer;

    public LogAppender() { this.buffer = null; }

    /**
     * Not synchronized: whichever call finds LogBuffer.instance null does the setup, and the
     * instance is published before its fields are filled.
     */
    public static LogAppender open() {
        LogAppender appender = new LogAppender();
        Log.w("centauriComm<Log>", "open log appender");

        LogBuffer buffer = LogBuffer.instance;
        if (buffer == null) {
            buffer = new LogBuffer();
            LogBuffer.instance = buffer;

            LogStorage storage;
            if (LogHolder.settings != null) {
                storage = new LogStorage();

                try {
                    // keeps the IOException handler valid when nothing in the block declares it
                    if (false) {
                        throw (IOException) null;
                    }
                    storage.sink = new ByteSink();
                    storage.writer = new StreamWriter(storage.sink);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the buffer is left with no storage rather than a half-built one.
                    storage = null;
                }

                buffer.storage = storage;
            }

            if (LogHolder.settings != null) {
                buffer.encoder = LogEncoder.create();
            }

            LogWriter2 writer = new LogWriter2();
            writer.setup();
            buffer.writer = writer;
            buffer = LogBuffer.instance;
            buffer.getClass();

            try {
                try (RandomAccessFile raf = new RandomAccessFile(LogPaths.logFile, "rw")) {
                    // Maps the first 153600 bytes (150 KiB) read-write; the mapping stays usable
                    // after try-with-resources closes the file.
                    buffer.map = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0L, 153600L);
                }
            } catch (Throwable throwable) {
                Log.e("centauriComm<Log>", String.format("open log mmap file error: <%s>%s", throwable.getClass().getName(), throwable.getMessage()));
                throwable.printStackTrace();
            }

            buffer = LogBuffer.instance;
            // If mapping failed, the map stays null and header setup is skipped.
            if (buffer.map != null) {
                buffer.init();
                // The header is a long at offset 0 holding the write position (12) and an int at
                // offset 8, so records start right after these 12 bytes.
                buffer.map.putLong(0, 12L);
                buffer.map.putInt(8, 200106);
                if (buffer.map != null) {
                    buffer.writePos = 12L;
                    buffer.map.position(12);
                }
            }

            buffer = LogBuffer.instance;
            buffer.getClass();
            LogSettings logSettings = LogHolder.settings;
            if (logSettings != null && logSettings.enabled) {
                try {
                    // A null handler throws here and is only logged, leaving auto flush off.
                    buffer.handler.postDelayed(buffer.flushTask, 15000L);
                } catch (Throwable throwable) {
                    Log.e("centauriComm<Log>", "start auto flush error: " + throwable.getMessage());
                }

            }

            buffer = LogBuffer.instance;
        }

        appender.buffer = buffer;
        return appender;
    }

    // Prints the message to logcat in chunks of 3600 characters.
    public static void printChunks(int level, String TAG, String message) {
        try {
            // An 8000-character message prints 0–3600, 3600–7200 and 7200–8000. An empty message
            // prints nothing, and a null one throws inside the try and is logged.
            int i = 0;
            while (i < message.length()) {
                String sub = message.length() <= i + 3600 ? message.substring(i) : message.substring(i, i + 3600);
                // Only level 4 (warning) and levels 5 or 6 (error) reach logcat; any other level
                // is silently dropped.
                switch (level) {
                    case 4:
                        Log.w(TAG, sub);
                        break;
                    case 5:
                    case 6:
                        Log.e(TAG, sub);
                        break;
                    default:
                        break;
                }
                i += 3600;
            }
        } catch (Throwable throwable) {
            Log.e("centauriComm<Log>", String.format("print log error: <%s>%s", throwable.getClass().getName(), throwable.getMessage()));
        }

    }
}
