/*
 * Logs each analytics event, hands it to reporter.report_event and builds a URL query string that
 * describes the device. report formats the tag and its key/value arguments into one log line, then
 * forwards them unchanged. getReportMessage builds the OS, app, model and locale part once per
 * instance and appends the current network type on every call. escape percent-encodes each value
 * so that & or = inside a value cannot break the pairs.
 */
package com.tornenor.module_umi.Helper;

import updatelog.hok;

import com.tornenor.module_umi.Utils.NetworkUtils;
import com.tornenor.module_umi.Utils.SystemUtils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import umi.utils.reporter;

public class ReportHelper {
    private static volatile ReportHelper instance;

    /**
     * volatile, so the double-checked lock in getReportMessage publishes the finished string to
     * other threads.
     */
    private volatile String cachedDeviceParams = null;

    private ReportHelper() {}

    /**
     * Encodes the UTF-8 bytes of data and keeps only the RFC 3986 unreserved characters as they
     * are. For example, "é" is the bytes C3 A9 and becomes "%C3%A9", and a space becomes "%20".
     */
    public static String escape(String data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
            // Masking gives the byte's value in 0-255, so each escape has exactly two hex digits.
            char c = (char) (b & 0xFF);
            if (c == '-' || c == '.' ||
                    c == '_' || c == '~' ||
                    (c >= '0' && c <= '9') ||
                    (c >= 'a' && c <= 'z') ||
                    (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            } else {
                sb.append('%');
                sb.append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return sb.toString();
    }

    public static ReportHelper getInstance() {
        if (instance == null) {
            synchronized (ReportHelper.class) {
                if (instance == null) {
                    instance = new ReportHelper();
                }
            }
        }

        return instance;
    }

    private void printMessage(String message, Object... params) {
        try {
            StringBuilder formattedMessage = new StringBuilder();
            formattedMessage.append("Message: ").append(message);

            if (params != null && params.length > 0) {
                // The loop writes whole pairs only. With ("a", 1, "b") it writes a=1 and leaves
                // "b" to the odd-count branch, giving {a=1, [orphan]=b}.
                formattedMessage.append(" | Params: {");

                // 处理键值对
                for (int i = 0; i < params.length - 1; i += 2) {
                    if (i > 0) {
                        formattedMessage.append(", ");
                    }
                    formattedMessage.append(params[i]).append("=").append(params[i + 1]);
                }

                // 处理最后一个孤立参数（当参数数量为奇数时）
                if (params.length % 2 != 0) {
                    // A single argument gets no leading comma: {[orphan]=x}.
                    if (params.length > 1) {
                        formattedMessage.append(", ");
                    }
                    formattedMessage.append("[orphan]=").append(params[params.length - 1]);
                }

                formattedMessage.append("}");
            } else {
                formattedMessage.append(" | Params: {}");
            }

            hok.launcher.info(hok.launcher.cat.common, "ReportHelper : report : " + formattedMessage);
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "ReportHelper : report exception : " + e.getMessage());
        }
    }

    public String getReportMessage() {
        if (this.cachedDeviceParams == null) {
            synchronized (this) {
                if (this.cachedDeviceParams == null) {
                    String systemVersion    = SystemUtils.getSystemVersion();
                    String deviceModel      = SystemUtils.getProductModel();
                    String appVersion       = SystemUtils.getVersionName();

                    Locale systemLocal      = SystemUtils.getCurrentSystemLocale();

                    StringBuilder builder   = new StringBuilder(128);
                    builder.append("os_version=").append(escape(systemVersion))
                            .append("&game_app_ver=").append(escape(appVersion))
                            .append("&device_model=").append(escape(deviceModel))
                            .append("&country=").append(escape(systemLocal.getCountry()))
                            .append("&language=").append(escape(systemLocal.getLanguage()));

                    this.cachedDeviceParams = builder.toString();
                }
            }
        }

        // Network type is not cached, so each message reflects the connection at the time of the
        // call.
        return this.cachedDeviceParams + "&network_type=" + escape(String.valueOf(NetworkUtils.getNetworkConnectionType()));
    }

    public void report(String tag, Object... datas) {
        printMessage(tag, datas);

        // Varargs called with no arguments arrive as an empty array, not null. The one-argument
        // report_event is reached only when a caller passes null explicitly.
        if (datas != null) {
            reporter.report_event(tag, datas);
        } else {
            reporter.report_event(tag);
        }
    }
}
