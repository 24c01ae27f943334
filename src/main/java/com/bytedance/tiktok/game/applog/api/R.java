package com.bytedance.tiktok.game.applog.api;

public final class R {
    private R() {
    }

}
