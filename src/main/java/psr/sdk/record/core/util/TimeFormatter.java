/*
 * Formats a duration in seconds as a clock string using one shared StringBuilder and Formatter,
 * which are cleared before each use.
 */
package psr.sdk.record.core.util;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter {
    public static StringBuilder buffer = new StringBuilder();
    public static Formatter formatter = new Formatter(buffer, Locale.getDefault());

    // flag 2 formats as mm:ss, flag 3 as hh:mm:ss
    public static String formatDuration(int duration, int flag) {
        Formatter formatted;
        if (duration < 0) {
            return "未知";
        }
        // For 3725, seconds is 5, minutes 2 and hours 1, giving 01:02:05 with flag 3, while flag 2
        // drops the hours and gives 02:05.
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        int hours = duration / 3600;
        buffer.setLength(0);
        if (flag == 2) {
            formatted = formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));
        } else if (flag != 3) {
            return "未知";
        } else {
            formatted = formatter.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds));
        }
        return formatted.toString();
    }
}
