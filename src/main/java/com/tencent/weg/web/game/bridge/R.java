package com.tencent.weg.web.game.bridge;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int weg_web_bottom_in = 2130837546;
        public static int weg_web_bottom_out = 2130837547;
        public static int weg_web_debug_bottom_in = 2130837548;
        public static int weg_web_debug_bottom_out = 2130837549;
        public static int weg_web_debug_no_anim = 2130837550;
        public static int weg_web_left_in = 2130837551;
        public static int weg_web_left_out = 2130837552;
        public static int weg_web_no_anim = 2130837553;
        public static int weg_web_right_in = 2130837554;
        public static int weg_web_right_out = 2130837555;
        public static int weg_web_top_in = 2130837556;
        public static int weg_web_top_out = 2130837557;

        private anim() {
        }
    }

    public static final class color {
        public static int weg_web_background_color = 2131099924;
        public static int weg_web_btn_pressed = 2131099925;
        public static int weg_web_debug_black = 2131099926;
        public static int weg_web_debug_divider = 2131099927;
        public static int weg_web_debug_gray = 2131099928;
        public static int weg_web_debug_text_color = 2131099929;
        public static int weg_web_debug_white = 2131099930;
        public static int weg_web_menu_text_color = 2131099931;
        public static int weg_web_progress_bar_background = 2131099932;
        public static int weg_web_progress_bar_front_color = 2131099933;
        public static int weg_web_state_background_color = 2131099934;
        public static int weg_web_text_color = 2131099935;
        public static int weg_web_white = 2131099936;

        private color() {
        }
    }

    public static final class dimen {
        public static int weg_web_bar_land_height = 2131165484;
        public static int weg_web_portal_tab_bar_height = 2131165485;
        public static int weg_web_portal_title_bar_height = 2131165486;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int web_web_close_button_bg = 2131231074;
        public static int web_web_loading_bg = 2131231075;
        public static int web_web_selector_bottom_btn = 2131231076;
        public static int web_web_selector_next = 2131231077;
        public static int web_web_selector_prev = 2131231078;
        public static int web_web_selector_refresh = 2131231079;
        public static int weg_web_bg_button = 2131231080;
        public static int weg_web_bg_debug_float_ball = 2131231081;
        public static int weg_web_debug_bg_btn_execute = 2131231082;
        public static int weg_web_debug_btn_close = 2131231083;
        public static int weg_web_debug_btn_execute = 2131231084;
        public static int weg_web_debug_btn_execute_disable = 2131231085;
        public static int weg_web_debug_btn_next = 2131231086;
        public static int weg_web_debug_tag_debug = 2131231087;
        public static int weg_web_debug_tag_error = 2131231088;
        public static int weg_web_debug_tag_log = 2131231089;
        public static int weg_web_debug_tag_tip = 2131231090;
        public static int weg_web_debug_tag_warning = 2131231091;
        public static int weg_web_loading = 2131231092;
        public static int weg_web_menu_background = 2131231093;
        public static int weg_web_retry = 2131231094;
        public static int weg_web_webview_close = 2131231095;
        public static int weg_web_webview_empty = 2131231096;
        public static int weg_web_webview_error = 2131231097;
        public static int weg_web_webview_error_refresh = 2131231098;
        public static int weg_web_webview_left = 2131231099;
        public static int weg_web_webview_left_unclickable = 2131231100;
        public static int weg_web_webview_refresh = 2131231101;
        public static int weg_web_webview_right = 2131231102;
        public static int weg_web_webview_right_unclickable = 2131231103;
        public static int weg_web_webview_share = 2131231104;
        public static int weg_web_webview_stop = 2131231105;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_bar_container = 2131296304;
        public static int bottom_bar = 2131296363;
        public static int bottom_bar_root = 2131296364;
        public static int bottom_progress_bar = 2131296365;
        public static int btn_back = 2131296373;
        public static int btn_base_info = 2131296374;
        public static int btn_clean = 2131296375;
        public static int btn_clean_all_package = 2131296376;
        public static int btn_clean_package = 2131296377;
        public static int btn_clean_pool_web_view = 2131296378;
        public static int btn_clean_webview_cache = 2131296379;
        public static int btn_clear = 2131296380;
        public static int btn_close = 2131296381;
        public static int btn_execute = 2131296383;
        public static int btn_export_log = 2131296384;
        public static int btn_init_pool_web_view = 2131296385;
        public static int btn_jsapi = 2131296386;
        public static int btn_network_capture = 2131296387;
        public static int btn_next = 2131296388;
        public static int btn_offline_package = 2131296389;
        public static int btn_performance = 2131296391;
        public static int btn_prev = 2131296392;
        public static int btn_refresh = 2131296394;
        public static int btn_retry = 2131296397;
        public static int btn_share = 2131296399;
        public static int btn_toggle = 2131296400;
        public static int btn_update_offline_config = 2131296402;
        public static int btn_web_console_log = 2131296404;
        public static int console_message_list = 2131296448;
        public static int container = 2131296451;
        public static int current_page_resource_container = 2131296457;
        public static int error_root = 2131296505;
        public static int et_code_input = 2131296506;
        public static int immersion_fits_layout_overlap = 2131296550;
        public static int immersion_navigation_bar_view = 2131296551;
        public static int immersion_status_bar_view = 2131296552;
        public static int iv_reason = 2131296562;
        public static int layout_tabbar = 2131296571;
        public static int layout_title = 2131296572;
        public static int loading_view = 2131296583;
        public static int menu_container = 2131296595;
        public static int offline_package_table = 2131296624;
        public static int option_menu_list = 2131296630;
        public static int package_detail_container = 2131296633;
        public static int page_container = 2131296636;
        public static int page_detail = 2131296637;
        public static int page_menu = 2131296638;
        public static int root = 2131296698;
        public static int scroll_view = 2131296713;
        public static int space = 2131296750;
        public static int switch_open_debug = 2131296775;
        public static int switch_scheme_interceptor = 2131296776;
        public static int switch_url_interceptor = 2131296777;
        public static int switch_use_offline_pacakge = 2131296778;
        public static int switch_use_optimized_offline = 2131296779;
        public static int switch_use_pre_create = 2131296780;
        public static int switch_use_preload = 2131296781;
        public static int title_bar_root = 2131296820;
        public static int top_progress_bar = 2131296829;
        public static int tv_cache_summary = 2131296839;
        public static int tv_current_page_resource_summary = 2131296840;
        public static int tv_info = 2131296842;
        public static int tv_level = 2131296843;
        public static int tv_message = 2131296844;
        public static int tv_offline_package_config = 2131296845;
        public static int tv_pkg_info = 2131296846;
        public static int tv_pkg_name = 2131296847;
        public static int tv_preload_count = 2131296848;
        public static int tv_source = 2131296851;
        public static int tv_title = 2131296852;
        public static int tv_version = 2131296853;
        public static int web_container = 2131296919;
        public static int web_content_container = 2131296920;
        public static int web_custom_container = 2131296921;
        public static int weg_web_float_container_id = 2131296924;

        private id() {
        }
    }

    public static final class layout {
        public static int web_web_game_close_btn = 2131492990;
        public static int weg_web_activity_web_page = 2131492991;
        public static int weg_web_fragment_nested_web_container = 2131492992;
        public static int weg_web_fragment_web_container = 2131492993;
        public static int weg_web_game_layout_content = 2131492994;
        public static int weg_web_game_layout_error = 2131492995;
        public static int weg_web_game_layout_loading = 2131492996;
        public static int weg_web_game_layout_tabbar = 2131492997;
        public static int weg_web_game_layout_title_bar = 2131492998;
        public static int weg_web_item_offline_package = 2131492999;
        public static int weg_web_item_offline_package_detail_header = 2131493000;
        public static int weg_web_layout_console_log = 2131493001;
        public static int weg_web_layout_debug_float_ball = 2131493002;
        public static int weg_web_layout_debug_panel = 2131493003;
        public static int weg_web_layout_offline_package_detail = 2131493004;
        public static int weg_web_layout_toggle = 2131493005;
        public static int weg_weg_debug_item_console_log = 2131493006;

        private layout() {
        }
    }

    public static final class raw {
        public static int weg_web_loading = 2131623940;

        private raw() {
        }
    }

    public static final class string {
        public static int weg_web_install_app_tips = 2131690089;
        public static int weg_web_install_qq_tips = 2131690090;
        public static int weg_web_install_wx_tips = 2131690091;
        public static int weg_web_loading = 2131690092;
        public static int weg_web_no_internet = 2131690093;
        public static int weg_web_page_loading_error = 2131690094;
        public static int weg_web_retry = 2131690095;

        private string() {
        }
    }

    public static final class style {
        public static int WEGWeb_DebugPanel_Menu = 2131755439;

        private style() {
        }
    }

    public static final class xml {
        public static int weg_web_file_paths = 2131886100;

        private xml() {
        }
    }
}
