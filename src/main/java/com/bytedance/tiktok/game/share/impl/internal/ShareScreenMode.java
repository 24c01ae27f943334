/*
 * Share screen modes, each with an integer code: DEFAULT 0, GREEN_SCREEN 1.
 */
package com.bytedance.tiktok.game.share.impl.internal;

public enum ShareScreenMode {
    DEFAULT(0),
    GREEN_SCREEN(1);

    public final int code;

    private ShareScreenMode(int code) {
        this.code = code;
    }
}
