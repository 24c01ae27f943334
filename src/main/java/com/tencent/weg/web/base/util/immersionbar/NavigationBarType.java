package com.tencent.weg.web.base.util.immersionbar;

/**
 * How the system navigation bar is shown: buttons or gestures.
 */
public enum NavigationBarType {
    CLASSIC,
    GESTURES,
    UNKNOWN
}
