/*
 * Holds the process's single umi_log, created lazily on first use from a config read from ccs
 * settings with a built-in default. The background update process can swap it for a logger that
 * writes to its own file. Callers reach the logger through get(), so a swap takes effect on their
 * next call.
 */
package umi.utils;

import updatelog.ccs;
import updatelog.umi_log;

public class log {
    /**
     * volatile so the unlocked read in get sees a fully published instance.
     */
    private static volatile umi_log log_inst_ = null;

    /**
     * The two default configs differ only in appender_1.file_name; both write to the console and
     * to a text file.
     */
    private static final String umi_log_config = "appenders_config.appender_0.type=console          \r\n\t\t\tappenders_config.appender_0.time_zone=default local time   \r\n\t\t\tappenders_config.appender_0.levels=[all] \r\n\t\t\tappenders_config.appender_1.type=text_file          \r\n\t\t\tappenders_config.appender_1.time_zone=gmt   \r\n\t\t\tappenders_config.appender_1.levels=[all] \r\n\t\t\tappenders_config.appender_1.file_name=bqLog/umi/umi\r\n\t\t\tappenders_config.appender_1.max_file_size=10000000\r\n\t\t\tappenders_config.appender_1.expire_time_days=10\r\n\t\t\tappenders_config.appender_1.capacity_limit=100000000\r\n\t\t\tappenders_config.appender_1.base_dir_type=1\r\n\t\t\tappenders_config.appender_1.is_in_sandbox=false\r\n\t\t\tlog.reliable_level=high\r\n\t\t\tlog.thread_mode=async";

    private static final String umi_bg_update_log_config = "appenders_config.appender_0.type=console          \r\n\t\t\tappenders_config.appender_0.time_zone=default local time   \r\n\t\t\tappenders_config.appender_0.levels=[all] \r\n\t\t\tappenders_config.appender_1.type=text_file          \r\n\t\t\tappenders_config.appender_1.time_zone=gmt   \r\n\t\t\tappenders_config.appender_1.levels=[all] \r\n\t\t\tappenders_config.appender_1.file_name=bqLog/umi/bu\r\n\t\t\tappenders_config.appender_1.max_file_size=10000000\r\n\t\t\tappenders_config.appender_1.expire_time_days=10\r\n\t\t\tappenders_config.appender_1.capacity_limit=100000000\r\n\t\t\tappenders_config.appender_1.base_dir_type=1\r\n\t\t\tappenders_config.appender_1.is_in_sandbox=false\r\n\t\t\tlog.reliable_level=high\r\n\t\t\tlog.thread_mode=async";

    private static final Object log_lock_ = new Object();

    /**
     * Double-checked: once set, it returns without locking. Otherwise it creates the logger under
     * log_lock_, rechecking so two racing first callers create it only once.
     */
    public static umi_log get() {
        if(log_inst_ != null) {
            return log_inst_;
        }
        synchronized (log_lock_) {
            if (log_inst_ == null) {
                log_inst_ = umi_log.create_log(
                        "umi_log",
                        ccs.get_settings_value_string(
                                "umi.log_config",
                                umi_log_config
                        )
                );
            }
        }
        return log_inst_;
    }

    /**
     * Replaces any existing instance unconditionally, under the same lock, with the umi_bu_log
     * logger and the umi.bu_log_config setting.
     */
    public static void set_to_bgupdate_mode(){
        synchronized (log_lock_) {
            log_inst_ = umi_log.create_log(
                    "umi_bu_log",
                    ccs.get_settings_value_string(
                            "umi.bu_log_config",
                            umi_bg_update_log_config
                    )
            );
        }
    }
}
