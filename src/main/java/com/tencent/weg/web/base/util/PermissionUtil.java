/*
 * Checks runtime permissions against the global app context. When any is missing, it requests them
 * through a headless PermissionDelegateFragment added to the given Activity, which reports the
 * outcome to a PermissionRequestCallback.
 */
package com.tencent.weg.web.base.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.event.WebPageLifecycleEvent;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.base.util.permission.PermissionDelegateFragment;
import com.tencent.weg.web.base.util.permission.PermissionRequestCallback;

/**
 * 权限工具类
 */
public class PermissionUtil {

    /**
     * 检查权限
     *
     * @param permissions 权限列表
     * @return true - 已获取所有权限
     */
    public static boolean checkPermissions(String... permissions) {
        Context context = UIUtil.getGlobalContext();
        // Without a global context nothing counts as granted; with one, every permission must be
        // granted, so an empty list returns true.
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
                return false;
        }
        return true;
    }

    /**
     * 申请权限
     */
    public static void runWithPermissions(
            int taskId,
            Activity activity,
            String[] permissions,
            PermissionRequestCallback permissionRequestCallback
    ) {
        if (checkPermissions(permissions)) {
            permissionRequestCallback.onAllGranted();
            return;
        }
        // Below Android M, permissions are granted at install time, so the callback runs without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionRequestCallback.onAllGranted();
            return;
        }
        // 存在的话，先移除现有的Fragment
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("PermissionDelegateFragment");
        // An earlier delegate under this tag is removed so that the new request replaces it.
        if (fragment != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        PermissionDelegateFragment permissionDelegateFragment = new PermissionDelegateFragment();
        activity.getFragmentManager().beginTransaction().add(permissionDelegateFragment, "PermissionDelegateFragment").commitAllowingStateLoss();
        permissionDelegateFragment.requestPermission(permissionRequestCallback, permissions);
        // Lifecycle listeners learn of the request, keyed by taskId, after it has been started.
        WebEventManager.get(WebPageLifecycleEvent.class).onRequestPermission(taskId, activity, permissions);
    }
}
