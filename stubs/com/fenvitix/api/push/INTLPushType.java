// Stand-in for the INTL SDK core's push result types (outside code, not in the tree).
package com.fenvitix.api.push;

public enum INTLPushType {
    REMOTE_NOTIFICATION_FOREGROUND(1),
    REMOTE_NOTIFICATION_ClICK(2);

    private final int value;

    INTLPushType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
