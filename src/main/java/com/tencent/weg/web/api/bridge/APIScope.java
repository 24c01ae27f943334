/*
 * Two thread choices, MAIN or ASYNC, read from the JSAPIScope annotation.
 */
package com.tencent.weg.web.api.bridge;

/**
 * 文件描述：JSBridge注入线程选择
 *
 */
public enum APIScope {
    MAIN, ASYNC
}
