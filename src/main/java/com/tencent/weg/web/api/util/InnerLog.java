/*
 * File logger. init resolves the log directory and a per-process daily file name once, inside a
 * background task, and each log call then appends a timestamped line to that file in its own
 * background task. Until init's task has set both names, log calls are dropped without notice.
 * exportLog zips the log directory into the temp directory and opens a share chooser for it.
 */
package com.tencent.weg.web.api.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 日志打印
 */
public class InnerLog {

  // 日志标签
  public static final String TAG = "WEGWebLog";

  // 存放日志全路径名字
  private static String LOG_DIRECTORY_NAME;
  /**
   * Null until init's background task runs; writeLogToFile checks both before writing.
   */
  private static String LOG_FILE_NAME;

  // 不同等级log
  private static final String LEVEL_DEBUG = "DEBUG";
  private static final String LEVEL_INFO = "INFO";
  private static final String LEVEL_WARN = "WARN";
  private static final String LEVEL_ERROR = "ERROR";
  /**
   * Lets init resolve the paths only once per process, even with concurrent callers.
   */
  private static final AtomicBoolean mInited = new AtomicBoolean(false);

  /**
   * 初始化日志路径
   */
  public static void init() {
    // Returning before the flag is set means a later call, once a context exists, can still
    // initialise.
    if (UIUtil.getGlobalContext() == null) {
      return;
    }
    if (mInited.compareAndSet(false, true)) {
      // 存放日志路径
      // 自己模块日志路径
      UIUtil.runOnAsyncThread(() -> {
        LOG_DIRECTORY_NAME = FileUtil.getLogDir();
        LOG_FILE_NAME = FileUtil.createLogFileName();
        WebLog.d(TAG, "进程名：" + AppUtil.getProcessName() + " 日志记录器初始化完成，" +
                "LOG_DIRECTORY_NAME=" + LOG_DIRECTORY_NAME + " " + "LOG_FILE_NAME=" + LOG_FILE_NAME
                + " " + new File(LOG_DIRECTORY_NAME).exists());
      });
    }
  }

  public static void d(String tag, String msg) {
    writeLogToFile(tag, LEVEL_DEBUG, msg);
  }


  public static void e(String tag, String msg) {
    writeLogToFile(tag, LEVEL_ERROR, msg);
  }

  public static void e(String tag, String msg, Throwable e) {
    writeLogToFile(tag, LEVEL_ERROR, msg + "\n" + getStackTrace(e));
  }

  public static void e(String tag, Throwable e) {
    writeLogToFile(tag, LEVEL_ERROR, getStackTrace(e));
  }

  public static void e(Throwable e) {
    writeLogToFile(TAG, LEVEL_ERROR, getStackTrace(e));
  }

  public static void e(String msg) {
    writeLogToFile(TAG, LEVEL_ERROR, msg);
  }

  public static void i(String tag, String msg) {
    writeLogToFile(tag, LEVEL_INFO, msg);
  }

  public static void w(String tag, Throwable e) {
    writeLogToFile(tag, LEVEL_WARN, getStackTrace(e));
  }

  public static void w(Throwable e) {
    writeLogToFile(TAG, LEVEL_WARN, getStackTrace(e));
  }

  public static void w(String tag, String msg) {
    writeLogToFile(tag, LEVEL_WARN, msg);
  }

  public static void w(String tag, String msg, Throwable e) {
    writeLogToFile(tag, LEVEL_WARN, msg + "\n" + getStackTrace(e));
  }


  /**
   * Renders the full stack trace, including any causes, into a string.
   */
  public static String getStackTrace(Throwable throwable) {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    throwable.printStackTrace(printWriter);
    return stringWriter.toString();
  }

  /**
   * Each call schedules its own append, so line order follows the order in which
   * UIUtil.runOnAsyncThread runs the tasks.
   */
  private static void writeLogToFile(String tag, String logLevel, String logMessage) {
    // Drops the message when init has not completed.
    if (LOG_DIRECTORY_NAME == null || LOG_FILE_NAME == null) {
      return;
    }
    UIUtil.runOnAsyncThread(() -> {
      try {
        // 检查日志目录是否存在,  不存在的话新建目录.
        File logDirectory = new File(LOG_DIRECTORY_NAME);
        if (!logDirectory.exists()) {
          boolean directoryCreated = logDirectory.mkdirs();
          if (!directoryCreated) {
            Log.e(TAG, "Failed to create log directory");
            return;
          }
        }

        // 检查日志文件是否存在,  不存在的话新建日志文件.
        File logFile = new File(LOG_DIRECTORY_NAME, LOG_FILE_NAME);
        // createNewFile gives false if the file already exists or could not be made; either way
        // this entry is dropped.
        if (!logFile.exists()) {
          boolean fileCreated = logFile.createNewFile();
          if (!fileCreated) {
            Log.e(TAG, "Failed to create log file");
            return;
          }
        }

        // 获取当前时间以便在日志条目中使用.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // 输出日志格式.
        try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
          // A new SimpleDateFormat per write means no instance is shared across threads. Append
          // mode keeps earlier entries; each entry reads like "timestamp ERROR MyTag: message",
          // and a stack trace continues on the following lines.
          String logEntry = timestamp + " " + logLevel + " " + tag + ": " + logMessage + "\n";
          fos.write(logEntry.getBytes());
        }
      } catch (IOException e) {
        Log.e(TAG, "Error writing log to file", e);
      }
    });
  }

  /**
   * Zipping and sharing run in a background task; the toast is posted back through runOnUiThread.
   */
  public static void exportLog(Activity activity) {
    WebLog.d(TAG, "开始导出日志");
    UIUtil.runOnAsyncThread(() -> {
      // 压缩成zip文件
      String logDir = FileUtil.getLogDir();
      File tmpDir = FileUtil.getTempDir();
      File zipFile = new File(tmpDir, FileUtil.createLogExportFileName());
      FileUtil.zipFolder(logDir, zipFile.getAbsolutePath());
      // shareFile returns without sharing if the zip file does not exist, yet the toast still
      // reports the path.
      FileUtil.shareFile(activity, zipFile);
      activity.runOnUiThread(() ->
          Toast.makeText(activity, "日志文件已保存到:" + zipFile.getAbsolutePath(), Toast.LENGTH_SHORT).show());
    });
  }



}
