package com.tencent.galileo.android.sdk.logger;

import android.util.Log;

/**
 * The GalileoLogger class is a custom logger that provides methods to log messages at different levels.
 */
public class GalileoLogger {

  /**
   * Null until setImpl is called. While it is null, d, i and v drop the message, and only e and w
   * reach android.util.Log.
   */
  private static IGalileoLogger impl;

  /**
   * Passing null restores that fallback. The field is a plain static, so a write on one thread has
   * no visibility guarantee for other threads.
   */
  public static void setImpl(IGalileoLogger logger) {
    impl = logger;
  }

  /**
   * Logs a debug-level message with a given tag.
   *
   * @param tag The tag to identify the source of the log message.
   * @param msg The log message to be printed.
   */
  public static void d(String tag, String msg) {
    // The field is read once into a local so that the null check and the call see the same
    // delegate, even if setImpl runs in between.
    IGalileoLogger impl = GalileoLogger.impl;
    if (impl != null) {
      impl.d(tag, msg);
    }
  }

  /**
   * Logs an error-level message with a given tag.
   *
   * @param tag The tag to identify the source of the log message.
   * @param msg The log message to be printed.
   */
  public static void e(String tag, String msg) {
    IGalileoLogger impl = GalileoLogger.impl;
    if (impl != null) {
      impl.e(tag, msg);
    } else {
      Log.e(tag, msg);
    }
  }

  /**
   * Logs an info-level message with a given tag.
   *
   * @param tag The tag to identify the source of the log message.
   * @param msg The log message to be printed.
   */
  public static void i(String tag, String msg) {
    IGalileoLogger impl = GalileoLogger.impl;
    if (impl != null) {
      impl.i(tag, msg);
    }
  }

  /**
   * Logs a verbose-level message with a given tag.
   *
   * @param tag The tag to identify the source of the log message.
   * @param msg The log message to be printed.
   */
  public static void v(String tag, String msg) {
    IGalileoLogger impl = GalileoLogger.impl;
    if (impl != null) {
      impl.v(tag, msg);
    }
  }

  /**
   * Logs a warning-level message with a given tag.
   *
   * @param tag The tag to identify the source of the log message.
   * @param msg The log message to be printed.
   */
  public static void w(String tag, String msg) {
    IGalileoLogger impl = GalileoLogger.impl;
    if (impl != null) {
      impl.w(tag, msg);
    } else {
      Log.w(tag, msg);
    }
  }
}
