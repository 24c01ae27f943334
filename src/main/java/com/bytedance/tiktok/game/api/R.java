package com.bytedance.tiktok.game.api;

public final class R {
    private R() {
    }

}
