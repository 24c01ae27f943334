/*
 * Appends the exception message to the caller's log buffer, then logs the whole buffer as an
 * error.
 */
package com.vallera.oversea.api;

import logging.LogHolder;

public abstract class ExceptionLogUtil {
    public static void logException(Exception exception, StringBuilder log, String any) {
        log.append(exception.getMessage());
        LogHolder.error(any, log.toString());
    }
}
