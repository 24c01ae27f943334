/*
 * String and int constants that name report types, report names and the keys of report data
 * fields. The top-level keys cover URL, process, device, memory and feature-use fields, which
 * belong to no nested class. The nested Event, Error and Performance classes each hold report
 * names plus any extra field keys. Only the string values reach the data, so renaming a constant
 * is harmless but changing a value is not.
 */
package com.tencent.weg.web.api.constant;

public class MonitorConstant {
    /**
     * The ints 0, 1 and 2 match by name the Event, Error and Performance classes below. They are
     * ints, while the names inside those classes are strings.
     */
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_PERFORMANCE = 2;
    public static final String KEY_URL = "url";
    /**
     * url, original_url and pure_url are three separate fields. original_url is also the value of
     * WebViewConstant.KEY_ORIGINAL_URL, so both constants address the same key.
     */
    public static final String KEY_ORIGINAL_URL = "original_url";
    public static final String KEY_PURE_URL = "pure_url";
    public static final String KEY_IS_IN_SUB_PROCESS = "is_in_sub_process";
    public static final String KEY_DEVICE_API_LEVEL = "device_api_level";
    public static final String KEY_DEVICE_BRAND = "device_brand";
    /**
     * sdkVersion is the only camelCase value among these snake_case keys; keep that spelling.
     */
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_TOTAL_MEMORY = "total_memory";
    public static final String KEY_AVAILABLE_MEMORY = "available_memory";
    public static final String KEY_USE_PRE_CREATE = "use_pre_create";
    public static final String KEY_USE_OFFLINE_RES = "use_offline_res";
    public static final String KEY_USE_WEB_POOL = "use_web_pool";
    public static final String KEY_IS_PAGE = "is_page";

    public static class Event {
        /**
         * Event names come first; from KEY_ATTACHED_WEB_VIEW_COUNT on come keys for fields carried
         * with events.
         */
        public static final String LOAD_URL = "load_url";
        public static final String OPEN_PAGE = "open_page";
        public static final String EXIT_PAGE = "exit_page";
        public static final String ADD_WEB = "add_web";
        public static final String REMOVE_WEB = "remove_web";
        public static final String CREATE_WEB = "create_web";
        public static final String LOW_MEMORY = "low_memory";
        public static final String H5_WHITE_SCREEN = "h5_white_screen";
        public static final String NATIVE_WHITE_SCREEN = "native_white_screen";

        public static final String KEY_ATTACHED_WEB_VIEW_COUNT = "attached_web_view_count";
        public static final String KEY_POOL_WEB_VIEW_COUNT = "pool_web_view_count";
        public static final String KEY_IS_USE_PRELOAD_WEB_VIEW = "is_use_preload_web_view";
        public static final String KEY_X = "x";
        public static final String KEY_Y = "y";
        public static final String KEY_WIDTH = "width";
        public static final String KEY_HEIGHT = "height";
        public static final String KEY_IS_WHITE_SCREEN = "is_white_screen";
        public static final String KEY_USE_TIME = "use_time";
        public static final String KEY_LAUNCH_PARAMS = "launch_params";
    }

    public static class Error {
        /**
         * Error names come first; from KEY_SCHEME on come the keys of their detail fields.
         */
        public static final String LOAD_ERROR = "load_error";
        public static final String RENDER_PROCESS_GONE = "render_process_gone";
        public static final String SCHEME_PERMISSION_DENIED = "scheme_permission_denied";
        public static final String URL_PERMISSION_DENIED = "url_permission_denied";
        public static final String BRIDGE_PERMISSION_DENIED = "bridge_permission_denied";

        public static final String KEY_SCHEME = "scheme";
        public static final String KEY_DENIED_URL = "denied_url";
        public static final String KEY_BRIDGE_NAME = "bridge_name";
        public static final String KEY_BRIDGE_PARAMS = "bridge_params";
        public static final String KEY_MESSAGE = "message";
        public static final String KEY_IS_MAIN_FRAME = "is_main_frame";
        public static final String KEY_REASON = "reason";
    }

    public static class Performance {
        /**
         * Performance holds only one report name and no field keys.
         */
        public static final String PAGE_PERFORMANCE = "page_performance";
    }
}
