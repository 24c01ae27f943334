/*
 * Carries a config map with its cfgSign and cfgVersion strings on top of INTLResult; its
 * constructors only pass ret, message or JSON upward and leave those fields unset.
 */
package com.fenvitix.api.config;

import com.fenvitix.api.INTLResult;

import java.util.HashMap;

import org.json.JSONObject;

public class INTLConfigResult extends INTLResult {
    public HashMap<String, String> cfg;
    public String cfgSign;
    public String cfgVersion;

    public INTLConfigResult() {
    }

    public INTLConfigResult(int ret) {
        super(ret);
    }

    public INTLConfigResult(String message) {
        super(message);
    }

    public INTLConfigResult(JSONObject json) {
        super(json);
    }
}
