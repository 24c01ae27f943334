/*
 * Integer codes for bridge failures, grouped by range: 101 for color parsing, 1001 to 1003 for
 * location, 2001 for page opening.
 */
package com.tencent.weg.web.base.bridge;

public class BridgeErrorCode {

    // 颜色解析失败
    public static final int PARSE_COLOR_FAILED = 101;

    // 获取位置超时
    public static final int GET_LOCATION_TIMEOUT = 1001;

    // 位置提供器没开启
    public static final int LOCATION_PROVIDER_NOT_ENABLED = 1002;

    // 获取位置失败
    public static final int GET_LOCATION_FAILED = 1003;

    // 打开页面失败
    public static final int OPEN_PAGE_FAILED = 2001;
}
