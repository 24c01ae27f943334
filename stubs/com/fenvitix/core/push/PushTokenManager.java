// Stand-in for the INTL SDK core's push token holder (outside code, not in the tree): keeps the
// newest token; the core's upload of it to its back end is not rebuilt.
package com.fenvitix.core.push;

import com.fenvitix.foundation.INTLLog;

public class PushTokenManager {
    private static final PushTokenManager INSTANCE = new PushTokenManager();
    private volatile String token;

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    public void refreshToken(String token) {
        INTLLog.i("push token refreshed");
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
