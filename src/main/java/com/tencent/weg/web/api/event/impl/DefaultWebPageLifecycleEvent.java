/*
 * Gives every WebPageLifecycleEvent callback an empty default body, so an implementer overrides
 * only the page lifecycle hooks it needs and the rest do nothing.
 */
package com.tencent.weg.web.api.event.impl;

import android.app.Activity;
import android.content.Intent;

import com.tencent.weg.web.api.event.WebPageLifecycleEvent;

/**
 * 页面生命周期回调，统一管理多页面
 */
public interface DefaultWebPageLifecycleEvent extends WebPageLifecycleEvent {

    @Override
    default void onOpen(int pageId, Activity activity) {}

    @Override
    default void onResume(int pageId, Activity activity) {}

    @Override
    default void onPause(int pageId, Activity activity) {}

    @Override
    default void onDestroy(int pageId, Activity activity) {}

    /**
     * Empty default, so an implementation that ignores activity results, with their request code,
     * result code and data, needs no override here.
     */
    @Override
    default void onActivityResult(int pageId, Activity activity, int requestCode, int resultCode, Intent data) {}

    @Override
    default void onScreenOrientationChanged(int pageId, Activity activity, int orientation) {}

    @Override
    default void onRequestPermission(int pageId, Activity activity, String[] permissions) {}

}
