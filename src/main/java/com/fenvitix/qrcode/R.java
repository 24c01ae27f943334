package com.fenvitix.qrcode;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int contents_text = 0x7f060056;
        public static int result_points = 0x7f0600e2;
        public static int intl_qrcode_button_background = 0x7f060071;
        public static int intl_qrcode_colorPrimary = 0x7f060072;
        public static int intl_qrcode_highlight_text_color = 0x7f060073;
        public static int intl_qrcode_hint_background = 0x7f060074;
        public static int intl_qrcode_scanner_corner_line = 0x7f060075;
        public static int intl_qrcode_scanner_laser_line = 0x7f060076;
        public static int intl_qrcode_scanner_mask_view = 0x7f060077;
        public static int intl_qrcode_scanner_possible_result_points = 0x7f060078;
        public static int intl_qrcode_scanner_result_view = 0x7f060079;
        public static int intl_qrcode_scanner_text = 0x7f06007a;
        public static int intl_qrcode_text_color = 0x7f06007b;
        public static int intl_qrcode_transparent = 0x7f06007c;
    }

    public static final class drawable {
        private drawable() {}
        public static int intl_qrcode_circle_background = 0x7f0800cd;
        public static int intl_qrcode_ic_add = 0x7f0800ce;
        public static int intl_qrcode_ic_flashlight_close = 0x7f0800cf;
        public static int intl_qrcode_ic_flashlight_open = 0x7f0800d0;
        public static int intl_qrcode_ic_gallery = 0x7f0800d1;
        public static int intl_qrcode_ic_qrcode = 0x7f0800d2;
        public static int intl_qrcode_ic_titlebar_back = 0x7f0800d3;
    }

    public static final class id {
        private id() {}
        public static int album_layout_hint = 0x7f090044;
        public static int album_recyclerView = 0x7f090045;
        public static int album_text_cancel = 0x7f090046;
        public static int album_text_settings = 0x7f090047;
        public static int album_text_title = 0x7f090048;
        public static int contents_text_view = 0x7f0900c6;
        public static int decode = 0x7f0900d0;
        public static int decode_failed = 0x7f0900d1;
        public static int decode_succeeded = 0x7f0900d2;
        public static int image_qrcode = 0x7f090123;
        public static int imageView = 0x7f090121;
        public static int intl_qrcode_toolbar_imageView = 0x7f09012b;
        public static int intl_qrcode_toolbar_textView = 0x7f09012c;
        public static int main = 0x7f090150;
        public static int preview_view = 0x7f09018d;
        public static int qrcode_flash_light_button = 0x7f09019e;
        public static int qrcode_gallery_button = 0x7f09019f;
        public static int qrcode_my_qrcode_button = 0x7f0901a0;
        public static int quit = 0x7f0901a5;
        public static int restart_preview = 0x7f0901b2;
        public static int return_scan_result = 0x7f0901b5;
        public static int textView = 0x7f090223;
        public static int text_flash = 0x7f090228;
        public static int text_gallery = 0x7f090229;
        public static int text_mycode = 0x7f09022b;
        public static int toolbar = 0x7f09023a;
        public static int viewfinder_view = 0x7f090291;
    }

    public static final class layout {
        private layout() {}
        public static int intl_qrcode_album_activity = 0x7f0c0041;
        public static int intl_qrcode_album_image_item = 0x7f0c0042;
        public static int intl_qrcode_capture = 0x7f0c0043;
        public static int intl_qrcode_display_activity = 0x7f0c0044;
        public static int intl_qrcode_scan_activity = 0x7f0c0045;
    }

    public static final class string {
        private string() {}
        public static int intl_qrcode_album_button_cancel = 0x7f0f00a6;
        public static int intl_qrcode_album_button_setting = 0x7f0f00a7;
        public static int intl_qrcode_button_flash_close = 0x7f0f00a8;
        public static int intl_qrcode_button_flash_open = 0x7f0f00a9;
        public static int intl_qrcode_button_gallery = 0x7f0f00aa;
        public static int intl_qrcode_button_myqrcode = 0x7f0f00ab;
        public static int intl_qrcode_invalid_qrcode = 0x7f0f00ac;
        public static int intl_qrcode_limited_photo_gallery_title = 0x7f0f00ad;
        public static int intl_qrcode_limited_photo_select_more = 0x7f0f00ae;
        public static int intl_qrcode_permission_deny_camera = 0x7f0f00af;
        public static int intl_qrcode_permission_deny_gallery = 0x7f0f00b0;
        public static int intl_qrcode_permission_limited_gallery = 0x7f0f00b1;
        public static int intl_qrcode_scan_title = 0x7f0f00b2;
        public static int intl_qrcode_toolbar_title = 0x7f0f00b3;
    }

    public static final class style {
        private style() {}
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f100168;
    }
}
