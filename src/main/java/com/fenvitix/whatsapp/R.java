package com.fenvitix.whatsapp;

/**
 * Generated resource ids.
 */
public final class R {

    private R() {

    }

    /**
     * Ids of R.xml resources.
     */
    public static final class xml {
        public static int whatsapp_share_storage = 2131886101;

        private xml() {

        }
    }

}
