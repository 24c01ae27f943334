package com.fenvitix.instagram;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static int instagram_share_storage = 2131886089;
    }
}
