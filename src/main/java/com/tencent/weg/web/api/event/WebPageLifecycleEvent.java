package com.tencent.weg.web.api.event;

import android.app.Activity;
import android.content.Intent;

import com.tencent.weg.web.api.component.event.IWebEvent;

/**
 * 页面生命周期回调，统一管理多页面
 */
public interface WebPageLifecycleEvent extends IWebEvent {

    /**
     * Activity onCreate
     */
    void onOpen(int pageId, Activity activity);

    /**
     * Activity onResume
     */
    void onResume(int pageId, Activity activity);

    /**
     * Activity onPause
     */
    void onPause(int pageId, Activity activity);

    /**
     * Activity onDestroy
     */
    void onDestroy(int pageId, Activity activity);

    /**
     * Activity onActivityResult
     */
    void onActivityResult(int pageId, Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 屏幕方向发生变化，如果在安卓AndroidManifest设置了 android:configChanges="screenLayout|orientation|keyboard|screenSize|smallestScreenSize"
     */
    void onScreenOrientationChanged(int pageId, Activity activity, int orientation);

    /**
     * 有些权限是需要原生动态申请的，用于在获取在onRequestPermissionsResult中获取
     *
     * @param pageId      页面ID
     * @param activity    当前页面Activity
     * @param permissions 动态申请权限
     */
    void onRequestPermission(int pageId, Activity activity, String[] permissions);

}
