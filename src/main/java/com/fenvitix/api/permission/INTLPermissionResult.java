/*
 * Result type that adds one permission_json string, bound to the JSON key of the same name, to
 * INTLResult; its JSON constructors hand the input to the INTLResult constructors, and toString
 * prints only the added field.
 */
package com.fenvitix.api.permission;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONObject;

public class INTLPermissionResult extends INTLResult {
    @JsonProp("permission_json")
    public String permission_json_;

    @Override
    public String toString() {
        return "INTLPermissionResult{" +
                "permission_json_='" + permission_json_ + '\'' +
                '}';
    }

    public INTLPermissionResult() {
    }

    public INTLPermissionResult(JSONObject obj) {
        super(obj);
    }

    public INTLPermissionResult(String json_str) {
        super(json_str);
    }
}
