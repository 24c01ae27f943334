/*
 * Supplies a JSON snapshot of the sampling setup to ConfigReporter, holding the app id from the
 * context settings and the raw config JSON. A failure while filling it is swallowed, so the object
 * may come back partly filled or empty.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import org.json.JSONObject;

public final class ConfigJsonSupplier implements ConfigReporter.JsonProvider {
    public final AppContext appContext;
    public final SamplingConfig config;

    public ConfigJsonSupplier(AppContext appContext, SamplingConfig config2) {
        this.appContext = appContext;
        this.config = config2;
    }

    @Override // com.bytedance.tiktok.game.applog.impl.core.ConfigReporter.JsonProvider
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("appId", this.appContext.settings.appId);
            result.put("config", this.config.configJson);
        } catch (Throwable th) {
        }
        return result;
    }
}
