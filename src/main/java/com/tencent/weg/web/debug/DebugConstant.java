/*
 * Holds two debug page addresses: one remote page and one bundled asset page.
 */
package com.tencent.weg.web.debug;

public class DebugConstant {
    public static final String REAL_DEBUG_URL = "https://camp-pre.example/test/weg-debug/assets/debug.html";
    public static final String REAL_LOCAL_DEBUG_URL = "file:///android_asset/debug.html";
}
