/*
 * String constants grouped as event type names and as the keys of the parameters that go with
 * them.
 */
package com.tencent.weg.web.offlinepackage.core;

public class Event {

    /**
     * Event type names; receivers match on these exact strings, so changing a value changes what
     * they see.
     */
    public static final String EVENT_UPDATE_PACKAGE = "update_offline_package";
    public static final String EVENT_USE_OFFLINE_PACKAGE = "use_offline_package";
    public static final String EVENT_DOWNLOAD_PACKAGE = "download_offline_package";
    public static final String EVENT_MERGE_DIFF_PACKAGE = "merge_diff_package";

    //用例参数
    public static final String KEY_URL = "url";
    /**
     * Keys describing a single resource use: which page and resource, whether the memory cache
     * served it, which package it came from, and how long it took.
     */
    public static final String KEY_USE_MEMORY_CACHE = "use_memory_cache";
    public static final String KEY_MAIN_URL = "main_url";
    public static final String KEY_PURE_URL = "pure_url";
    public static final String KEY_FILE_HASH = "file_hash";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_ENV = "app_env";
    public static final String KEY_APP_HASH = "app_hash";
    public static final String KEY_COST = "cost";

    //更新与下载
    public static final String KEY_DOWNLOAD_URL = "download_url";
    /**
     * Keys for package update and download results, including the target package's identity and
     * the source of a diff package.
     */
    public static final String KEY_UPDATE_RESULT = "update_result";
    public static final String KEY_UPDATE_FILE_HASH = "update_file_hash";
    public static final String KEY_UPDATE_APP_NAME = "update_app_name";
    public static final String KEY_UPDATE_APP_VERSION = "update_app_version";
    public static final String KEY_UPDATE_APP_ENV = "update_app_env";
    public static final String KEY_UPDATE_APP_HASH = "update_app_hash";
    public static final String KEY_DIFF_PACKAGE_URL = "diff_package_url";
    public static final String KEY_DIFF_PACKAGE_HASH = "diff_package_hash";
    public static final String KEY_DOWNLOAD_RESULT = "download_result";
    public static final String KEY_DOWNLOAD_ERROR_MESSAGE = "download_error_message";

    /**
     * Keys for the result of merging a diff package and whether an update was a diff patch.
     */
    public static final String KEY_DIFF_PACKAGE_MERGE_RESULT = "diff_package_merge_result";
    public static final String KEY_IS_DIFF_PATCH = "is_diff_patch";
}
