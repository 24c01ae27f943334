package com.tencent.galileo.android.sdk.logger;

/**
 * Log sink that GalileoLogger forwards to once set through GalileoAndroidSdkBuilder.setLogger.
 */
public interface IGalileoLogger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);
}
