package com.tencent.minigame_bridge;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int allowDividerAbove = 2130968617;
        public static int allowDividerBelow = 2130968618;
        public static int defaultValue = 2130968808;
        public static int iconSpaceReserved = 2130968923;
        public static int initialExpandedChildrenCount = 2130968933;
        public static int key = 2130968948;
        public static int persistent = 2130969103;

        private attr() {
        }
    }

    public static final class drawable {
        public static int bg_try_again_button = 2131230812;
        public static int ic_arrow_back = 2131230908;
        public static int ic_gamepad_center = 2131230915;
        public static int ic_orbit_deco = 2131230921;
        public static int ic_orbit_spinner = 2131230922;
        public static int progress_bar_loading = 2131231019;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_back = 2131296373;
        public static int btn_try_again = 2131296401;
        public static int orbit_anim_view = 2131296631;
        public static int progress_bar = 2131296661;
        public static int tv_error_message = 2131296841;
        public static int tv_progress = 2131296849;
        public static int tv_slogan = 2131296850;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_download_loading = 2131492893;

        private layout() {
        }
    }

    public static final class string {
        public static int download_loading_slogan_no_network = 2131689612;
        public static int download_loading_slogan_normal = 2131689613;
        public static int download_loading_text = 2131689614;
        public static int download_loading_toast_completed = 2131689615;
        public static int minigame_switch_disabled_toast = 2131689668;

        private string() {
        }
    }

    public static final class style {
        public static int Preference_Category = 2131755241;
        public static int Preference_Category_Material = 2131755242;
        public static int Theme_LuggageApp_Standalone = 2131755377;
        public static int Theme_LuggageApp_Standalone_WxaSetting_Dialog = 2131755378;
        public static int Theme_MiniGameLoading = 2131755403;
        public static int Theme_minigame_AdTransparent = 2131755411;
        public static int Theme_wmpf_dynamic = 2131755412;
        public static int WeAppDefaultTheme = 2131755440;
        public static int WeAppTransparentTheme = 2131755441;
        public static int WeUITheme = 2131755442;
        public static int WeUITheme_LightMode = 2131755443;
        public static int WeUITheme_NoTitleTranslucent = 2131755444;
        public static int WxaAppContainerTheme = 2131755570;
        public static int wmpf_ef_AppTheme = 2131755621;
        public static int wmpf_round_checkbox_WeUITheme = 2131755622;

        private style() {
        }
    }

    public static final class xml {
        public static int share_file_path = 2131886095;
        public static int wxa_export_provider_file_paths = 2131886102;

        private xml() {
        }
    }
}
