/*
 * Decides whether an event is sampled, using rules kept in SharedPreferences. create reads
 * version, capability, config ids and the rule list from a preferences file named after the app id
 * and builds a SamplingConfig. The constructor then registers a ConfigJsonSupplier under
 * "sampling_config" if the registry reports none yet. check looks only at event_v3 and log_data
 * events and matches them against the rules in order. The matching rule decides through a
 * SamplingCache that is created on first use and then shared.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventSampler implements PolicyCheck {
    public final AppContext appContext;
    public final SamplingConfig config;

    public volatile SamplingCache cache = null;

    public static EventSampler create(AppContext appContext, String appId) {
        Context context = appContext.settings.context;
        SamplingConfig sp = new SamplingConfig();
        // An empty or null app id falls back to the shared "sampling_list" file, and mode 0 is
        // Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(TextUtils.isEmpty(appId) ? "sampling_list" : appId, 0);
        sp.version = prefs.getInt("version", 0);
        sp.capability = prefs.getInt("capability", 0);
        String configIds = prefs.getString("config_ids", null);
        // A parse failure in either stored array is logged at level 12 and leaves that part of the
        // config at its default, so a corrupt entry does not stop the sampler from being built.
        if (!TextUtils.isEmpty(configIds)) {
            try {
                sp.configIds = new JSONArray(configIds);
            } catch (Throwable e) {
                Logger.getInstance().log(12, "parseEventSamplingFromLocal config ids error", e, new Object[0]);
            }
        }
        String samplings = prefs.getString("samplings", null);
        if (!TextUtils.isEmpty(samplings)) {
            try {
                SamplingConfigParser.parse(sp, new JSONArray(samplings));
            } catch (Throwable e) {
                Logger.getInstance().log(12, "parseEventSamplingFromLocal sampling config", e, new Object[0]);
            }
        }
        return new EventSampler(appContext, sp);
    }

    public EventSampler(AppContext appContext, SamplingConfig config2) {
        this.appContext = appContext;
        this.config = config2;
        // Registration is skipped when ConfigRegistry already reports one.
        if (!ConfigRegistry.isRegistered()) {
            ConfigRegistry.register("sampling_config", new ConfigJsonSupplier(appContext, config2));
        }
    }

    @Override // com.bytedance.tiktok.game.applog.impl.core.PolicyCheck
    public final boolean isEmpty() {
        return this.config.rules.isEmpty();
    }

    @Override // com.bytedance.tiktok.game.applog.impl.core.PolicyCheck
    public final boolean check(EventInfo eventInfo, String eventName, String eventData) {
        boolean sampled = false;
        if (!EventInfo.event_v3.equals(eventInfo) && !EventInfo.log_data.equals(eventInfo)) {
            return false;
        }
        SamplingConfig samplingConfig = this.config;
        // Built on the first check that gets past the event-type filter, and reused by every later
        // check.
        if (this.cache == null) {
            this.cache = new SamplingCache(this);
        }
        SamplingCache cache = this.cache;
        // the first rule that matches the event decides
        for (SamplingRule rule : (ArrayList<SamplingRule>) samplingConfig.rules) {
            boolean matched = false;
            // The name set is tried first. Only when the name is not listed and the event data is
            // non-empty are the name-keyed sets and maps consulted, and the data is parsed and
            // tested against them. For example, a rule whose names hold "login" matches the event
            // "login" without any parsing, and data that is not valid JSON counts as no match.
            if (!TextUtils.isEmpty(eventName)) {
                Set<String> names = rule.names;
                if (names != null && names.contains(eventName)) {
                    matched = true;
                } else if (!TextUtils.isEmpty(eventData)) {
                    Map<String, List<Set<String>>> sets = rule.sets;
                    Map<String, List<Map<String, Object>>> maps = rule.maps;
                    if ((sets != null && sets.containsKey(eventName)) || (maps != null && maps.containsKey(eventName))) {
                        try {
                            matched = rule.matches(eventName, new JSONObject(eventData));
                        } catch (Throwable th) {
                            matched = false;
                        }
                    }
                }
            }
            if (matched) {
                sampled = rule.sample(cache);
                break;
            }
        }
        // Returns false when no rule matches, which includes an empty rule list or an empty event
        // name.
        return sampled;
    }
}
