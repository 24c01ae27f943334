package ralsatro.android;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131689548;

        private string() {}
    }
}
