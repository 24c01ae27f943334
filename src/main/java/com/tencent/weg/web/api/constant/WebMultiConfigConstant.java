/*
 * camelCase keys for the loading, retry, load-error and no-connection text entries.
 */
package com.tencent.weg.web.api.constant;

public class WebMultiConfigConstant {
    public static final String KEY_LOADING = "loadingTxt";
    public static final String KEY_RETRY = "retryTxt";
    public static final String KEY_ERROR = "loadErrorMsg";
    public static final String KEY_NO_CONNECTION = "noConnectionMsg";
}
