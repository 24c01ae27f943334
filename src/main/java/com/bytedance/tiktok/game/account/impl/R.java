package com.bytedance.tiktok.game.account.impl;

public final class R {
    private R() {
    }

    public static final class style {
        public static int TTGPAccountTitleTranslucentTheme = 2131755261;

        private style() {
        }
    }
}
