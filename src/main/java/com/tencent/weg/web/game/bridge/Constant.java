/*
 * Value-store keys for turning on offline-package use and for naming the package to serve.
 */
package com.tencent.weg.web.game.bridge;

public class Constant {
    // 是否使用离线包
    public static final String KEY_USE_OFFLINE_PACKAGE = "use_offline_package";
    // 与KEY_USE_OFFLINE_PACKAGE相呼应，决定使用哪个离线包
    public static final String KEY_PKG_NAME = "offline_resource_package_name";
}
