/*
 * A callback that receives a single JSONObject through onJson.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import org.json.JSONObject;

public interface JsonCallback {
    void onJson(JSONObject json);
}
