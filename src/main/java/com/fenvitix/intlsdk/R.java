package com.fenvitix.intlsdk;

public final class R {
    private R() {}

    public static final class integer {
        private integer() {}

        public static int com_vk_sdk_AppId = 2131361797;
    }
}
