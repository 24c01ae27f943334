package com.fenvitix.google;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static int youtube_share_paths = 2131886103;
    }
}
