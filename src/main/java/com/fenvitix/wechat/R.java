package com.fenvitix.wechat;

/**
 * Generated resource ids.
 */
public final class R {

    private R() {

    }

    /**
     * Ids of R.layout resources.
     */
    public static final class layout {
        public static int activity_wechat_qrcode = 2131492896;

        private layout() {

        }
    }

    /**
     * Ids of R.id resources.
     */
    public static final class id {
        public static int playout = 2131296650;
        public static int qrCodeImage = 2131296668;
        public static int qrCodeText = 2131296669;
        public static int titlebar = 2131296823;
        public static int back_text = 2131296352;

        private id() {

        }
    }

    /**
     * Ids of R.xml resources.
     */
    public static final class xml {
        public static int wechat_share_storage = 2131886099;

        private xml() {

        }
    }

    /**
     * Ids of R.style resources.
     */
    public static final class style {
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131755368;

        private style() {

        }
    }

}
