package com.bytedance.tiktok.game.account.api;

public final class R {
    private R() {
    }

}
