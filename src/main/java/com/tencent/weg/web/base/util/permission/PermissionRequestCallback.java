package com.tencent.weg.web.base.util.permission;

import java.util.ArrayList;

/**
 * Result of a runtime permission request made through PermissionUtil.runWithPermissions.
 */
public interface PermissionRequestCallback {
    void onAllGranted();

    void onDenied(ArrayList<String> deniedPermissions);

    /**
     * The user chose "don't ask again" for these permissions.
     */
    void onDeniedForever(ArrayList<String> deniedForeverPermissions);
}
