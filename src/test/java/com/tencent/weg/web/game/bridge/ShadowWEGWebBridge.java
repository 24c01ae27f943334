/*
 * Under Robolectric, replaces three static native-bound methods of WEGWebBridge with versions that
 * append the method name and its arguments, separated by spaces, to calls. Tests clear the list in
 * setUp and search it with contains or startsWith.
 */
package com.tencent.weg.web.game.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the calls WEGWebBridge makes into the game's native library, which the host lacks.
 */
@Implements(WEGWebBridge.class)
public class ShadowWEGWebBridge {
    /**
     * The list is static and shared by all tests, so WEGWebBridgeTest clears it in setUp.
     */
    static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void onJSCallback(int webId, long callbackId, String retValue) {
        // For example, web 3, callback 7 and value 2 record onJSCallback 3 7 2.
        calls.add("onJSCallback " + webId + " " + callbackId + " " + retValue);
    }

    @Implementation
    protected static void dispatchWebEvent(int webId, String event, String json) {
        // An empty json leaves the line ending in a space, as in dispatchWebEvent 3 open_page
        // followed by a space.
        calls.add("dispatchWebEvent " + webId + " " + event + " " + json);
    }

    @Implementation
    protected static void onReport(int type, String tag, String args) {
        calls.add("onReport " + type + " " + tag + " " + args);
    }
}
