package com.welvatix.sgameGlobal;

public final class R {
	private R() {}

  public static final class drawable {
		private drawable() {}
		public static int app_banner = 0x7f080056;
		public static int app_icon = 0x7f080057;
		public static int unity_static_splash = 0x7f080161;
	}
	public static final class string {
		private string() {}
		public static int PFD_TITLE_BD = 0x7f0f0005;
		public static int PFD_TITLE_BR = 0x7f0f0006;
		public static int PFD_TITLE_ES = 0x7f0f0007;
		public static int PFD_TITLE_HK = 0x7f0f0008;
		public static int PFD_TITLE_ID = 0x7f0f0009;
		public static int PFD_TITLE_IN = 0x7f0f000a;
		public static int PFD_TITLE_JP = 0x7f0f000b;
		public static int PFD_TITLE_KH = 0x7f0f000c;
		public static int PFD_TITLE_KR = 0x7f0f000d;
		public static int PFD_TITLE_LA = 0x7f0f000e;
		public static int PFD_TITLE_LARAR = 0x7f0f000f;
		public static int PFD_TITLE_LENAR = 0x7f0f0010;
		public static int PFD_TITLE_LNAEN = 0x7f0f0011;
		public static int PFD_TITLE_LPKEN = 0x7f0f0012;
		public static int PFD_TITLE_LRUEN = 0x7f0f0013;
		public static int PFD_TITLE_LRURU = 0x7f0f0014;
		public static int PFD_TITLE_LSEAEN = 0x7f0f0015;
		public static int PFD_TITLE_LSSAES = 0x7f0f0016;
		public static int PFD_TITLE_LTREN = 0x7f0f0017;
		public static int PFD_TITLE_LTRTR = 0x7f0f0018;
		public static int PFD_TITLE_LWEUDE = 0x7f0f0019;
		public static int PFD_TITLE_LWEUEN = 0x7f0f001a;
		public static int PFD_TITLE_LWEUFR = 0x7f0f001b;
		public static int PFD_TITLE_MM = 0x7f0f001c;
		public static int PFD_TITLE_MO = 0x7f0f001d;
		public static int PFD_TITLE_MY = 0x7f0f001e;
		public static int PFD_TITLE_PH = 0x7f0f001f;
		public static int PFD_TITLE_PT = 0x7f0f0020;
		public static int app_name = 0x7f0f004c;
		public static int default_web_client_id = 0x7f0f008b;
		public static int game_view_content_description = 0x7f0f009a;
		public static int gcm_defaultSenderId = 0x7f0f009e;
		public static int google_api_key = 0x7f0f009f;
		public static int google_app_id = 0x7f0f00a0;
		public static int google_crash_reporting_api_key = 0x7f0f00a1;
		public static int google_storage_bucket = 0x7f0f00a2;
		public static int project_id = 0x7f0f0111;
	}
}
