/*
 * Reacts to web page lifecycle callbacks keyed by pageId. Open, pause, resume and destroy become
 * string events with an empty payload ("open_page", "on_pause", "on_resume", "close_page"). These
 * go to the WebEventReceiver obtained from WebEventManager. Activity results, permission requests
 * and orientation changes are handed to WebPageLifecycleDispatcher along with this instance.
 */
package com.tencent.weg.web.game.bridge;

import android.app.Activity;
import android.content.Intent;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.event.WebEventReceiver;
import com.tencent.weg.web.api.event.impl.DefaultWebPageLifecycleEvent;

import unnamed.WebPageLifecycleDispatcher;

public class GameWebPageLifecycleEvent implements DefaultWebPageLifecycleEvent {

    @Override
    public void onActivityResult(int pageId, Activity activity, int requestCode, int resultCode, Intent data) {
        // All arguments are forwarded unchanged; nothing here filters by requestCode or
        // resultCode.
        WebPageLifecycleDispatcher.onActivityResult(this, pageId, activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(int pageId, Activity activity) {
        // A destroyed page is reported as "close_page". Only pageId reaches the receiver; the
        // activity argument is not used.
        WebEventManager.get(WebEventReceiver.class).onReceiveEvent(pageId,
                "close_page", "");
    }

    @Override
    public void onOpen(int pageId, Activity activity) {
        WebEventManager.get(WebEventReceiver.class).onReceiveEvent(pageId, "open_page", "");
    }

    @Override
    public void onPause(int pageId, Activity activity) {
        WebEventManager.get(WebEventReceiver.class).onReceiveEvent(pageId, "on_pause", "");
    }

    @Override
    public void onRequestPermission(int pageId, Activity activity, String[] permissions) {
        // Only the requested permission names are passed on; this callback receives no grant
        // results.
        WebPageLifecycleDispatcher.onRequestPermissionsResult(this, pageId, activity, permissions);
    }

    @Override
    public void onResume(int pageId, Activity activity) {
        WebEventManager.get(WebEventReceiver.class).onReceiveEvent(pageId,
                "on_resume", "");
    }

    @Override
    public void onScreenOrientationChanged(int pageId, Activity activity, int screenOrientation) {
        WebPageLifecycleDispatcher.onActivityStateChanged(this, pageId, activity, screenOrientation);
    }
}
