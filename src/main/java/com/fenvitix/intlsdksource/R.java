package com.fenvitix.intlsdksource;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int apolloqr_red = 2131099677;

        public static int apolloqr_white = 2131099678;

        public static int apolloqr_white_dark = 2131099679;

        public static int firebasePushColor = 2131099754;
    }

    public static final class drawable {
        private drawable() {}

        public static int appfw_home_list_devider = 2131230808;

        public static int button = 2131230824;

        public static int button_blue = 2131230831;

        public static int check_permission_tip = 2131230832;

        public static int checkbox_off = 2131230833;

        public static int checkbox_on = 2131230834;

        public static int com_tencent_apolloqr_background = 2131230864;

        public static int com_tencent_apolloqr_closebtn = 2131230865;

        public static int com_tencent_apolloqr_codebg = 2131230866;

        public static int com_tencent_apolloqr_line = 2131230867;

        public static int com_tencent_apolloqr_shadow = 2131230868;

        public static int custom_progressbar = 2131230891;

        public static int item_permission_bg = 2131230953;

        public static int line = 2131230954;

        public static int loading_background = 2131230959;

        public static int loading_progress_bg = 2131230962;

        public static int notification_icon = 2131231000;

        public static int permission_calendar = 2131231007;

        public static int permission_camera = 2131231008;

        public static int permission_device = 2131231009;

        public static int permission_file = 2131231010;

        public static int permission_location = 2131231011;

        public static int permission_record = 2131231012;

        public static int permission_sms = 2131231013;

        public static int permissions_content = 2131231014;

        public static int permissions_glow = 2131231015;

        public static int permissions_top = 2131231016;

        public static int qmi_notyfy_dialog_bg = 2131231036;

        public static int unity_static_splash = 2131231073;
    }

    public static final class id {
        private id() {}

        public static int apolloqr_decode = 2131296335;

        public static int apolloqr_decode_failed = 2131296336;

        public static int apolloqr_decode_succeeded = 2131296337;

        public static int apolloqr_quit = 2131296338;

        public static int apolloqr_restart_preview = 2131296339;

        public static int apolloqr_return_scan_result = 2131296340;

        public static int back = 2131296349;

        public static int backGround = 2131296350;

        public static int button = 2131296405;

        public static int capture_container = 2131296411;

        public static int capture_crop_view = 2131296412;

        public static int capture_mask_bottom = 2131296413;

        public static int capture_mask_left = 2131296414;

        public static int capture_mask_right = 2131296415;

        public static int capture_mask_top = 2131296416;

        public static int capture_preview = 2131296417;

        public static int capture_scan_line = 2131296418;

        public static int childText = 2131296432;

        public static int description = 2131296470;

        public static int glow = 2131296523;

        public static int icon = 2131296538;

        public static int img_back = 2131296548;

        public static int items = 2131296560;

        public static int license = 2131296574;

        public static int name = 2131296609;

        public static int no = 2131296617;

        public static int privacy = 2131296654;

        public static int progress_bar = 2131296661;

        public static int progress_bar_text = 2131296662;

        public static int progress_bg = 2131296663;

        public static int progress_center_tips = 2131296664;

        public static int progress_left_tip = 2131296667;

        public static int relative_layout = 2131296687;

        public static int scan_image = 2131296704;

        public static int scan_text1 = 2131296705;

        public static int scan_text2 = 2131296706;

        public static int sdkText = 2131296715;

        public static int title = 2131296818;

        public static int videoView = 2131296904;

        public static int web = 2131296916;

        public static int webView = 2131296918;

        public static int yes = 2131296929;
    }

    public static final class integer {
        private integer() {}

        public static int com_vk_sdk_AppId = 2131361797;
    }

    public static final class layout {
        private layout() {}

        public static int com_tencent_apolloqr_capture = 2131492904;

        public static int game_activity = 2131492926;

        public static int item_permission = 2131492939;

        public static int license = 2131492942;

        public static int permissions = 2131492967;

        public static int videoview = 2131492988;
    }

    public static final class raw {
        private raw() {}

        public static int com_tencent_apolloqr_beep = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int Permmsion_Camera_Desc = 2131689505;

        public static int Permmsion_Camera_Name = 2131689506;

        public static int Permmsion_Locating_Desc = 2131689507;

        public static int Permmsion_Locating_Name = 2131689508;

        public static int Permmsion_Mic_Desc = 2131689509;

        public static int Permmsion_Mic_Name = 2131689510;

        public static int Permmsion_SaveFile_Desc = 2131689511;

        public static int Permmsion_SaveFile_Name = 2131689512;

        public static int Permmsion_calendar_Desc = 2131689513;

        public static int Permmsion_calendar_Name = 2131689514;

        public static int apolloqr_app_name = 2131689544;

        public static int apolloqr_scan_label = 2131689545;

        public static int apolloqr_scan_text1 = 2131689546;

        public static int apolloqr_scan_text2 = 2131689547;

        public static int fbappid_hokchannel = 2131689622;

        public static int float_window_dialog_text = 2131689625;

        public static int gcloud_AppId = 2131689627;

        public static int gcloud_AppKey = 2131689628;

        public static int progress_explain_text = 2131689743;

        public static int progress_left_text = 2131689744;

        public static int qmi_notify_dialog_check_text = 2131689752;

        public static int qmi_notify_dialog_go = 2131689753;

        public static int qmi_notify_dialog_ignore = 2131689754;

        public static int qmi_notify_dialog_text = 2131689755;

        public static int qmi_notify_dialog_text_v6 = 2131689756;

        public static int qmi_notify_dialog_title = 2131689757;

        public static int tdm_AppChannel = 2131689827;

        public static int tdm_AppId = 2131689828;

        public static int tdm_Protocol = 2131689829;

        public static int title_plugin_wmpf = 2131689830;

        public static int toast_notify_permission_failed = 2131689831;
    }

    public static final class style {
        private style() {}

        public static int Animation = 2131755010;

        public static int CheckPermissionDialogTheme = 2131755220;

        public static int GameTheme = 2131755223;

        public static int HOkTheme = 2131755224;

        public static int Qmi_plugin_loading_style = 2131755243;
    }

    public static final class xml {
        private xml() {}

        public static int apollo_file_paths = 2131886081;

        public static int network_security_config = 2131886092;

        public static int share_file_paths = 2131886096;
    }
}
