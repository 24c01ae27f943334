/*
 * Stand-in for the Apollo SDK's network-interface watcher (com.elriren.apollo.NetInterfaceHelper; not
 * served by any registry). No Apollo core runs, so there is no one to tell of network changes.
 */
package com.elriren.apollo;

import android.content.Context;

public class NetInterfaceHelper {
    public static void init(Context context) {}

    public static void resume() {}

    public static void pause() {}
}
