/*
 * Turns a changed install value into an install event. The raw string is parsed into a
 * ParsedEvent. When the event has both a name and data and a callback is set, it is saved to the
 * engine's store for the engine's context and handed to the callback's listener. An event missing
 * either part is dropped.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.Objects;

public final class InstallEventHandler implements InstallOpManager.ValueChangeListener {

    public final EventPipeline.EventCallback callback;

    public InstallEventHandler(EventPipeline.EventCallback eventCallback) {
        this.callback = eventCallback;
    }

    @Override // com.bytedance.tiktok.game.applog.impl.core.InstallOpManager.ValueChangeListener
    public final void onValueChanged(String v, String appId) {
        int flag = Constants.flag;
        ParsedEvent parse = ParsedEvent.parse(v);
        if (parse != null && !TextUtils.isEmpty(parse.name) && !TextUtils.isEmpty(parse.data)) {
            EventPipeline.EventCallback eventCallback = this.callback;
            if (eventCallback != null) {
                // The callback is cast to InstallEventCallback, so an EventCallback of any other
                // type makes this throw ClassCastException.
                InstallEventCallback installCallback = (InstallEventCallback) eventCallback;
                Objects.toString(parse);
                LogEngine engine = (LogEngine) installCallback.engine;
                Context context = engine.getContext();
                if (context != null) {
                    // persist the event in the store bound to this context
                    ((EventStore) engine.storeFactory.get(context)).save(parse);
                }
                InstallEventListener listener = installCallback.listener;
                if (listener != null) {
                    listener.onEvent(new InstallEvent(parse));
                }
            }
            return;
        }
        Objects.toString(parse);
    }
}
