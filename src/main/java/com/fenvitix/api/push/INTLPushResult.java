/*
 * Result of a push call: INTLResult plus an int type and a notification string, both bound to JSON
 * keys. It can be built empty, from JSON, from a return code, or from a return code plus a
 * third-party code.
 */
package com.fenvitix.api.push;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONObject;

public class INTLPushResult extends INTLResult {
    @JsonProp("type")
    public int type_;
    @JsonProp("notification")
    public String notification_;

    @Override
    public String toString() {
        // Prints the inherited return, third-party and extra fields along with the two added here.
        return "INTLPushResult{" +
                "type=" + type_ +
                ", retCode=" + ret_code_ +
                ", notification='" + notification_ + '\'' +
                ", retMsg='" + ret_msg_ + '\'' +
                ", thirdCode=" + third_code_ +
                ", thirdMsg='" + third_msg_ + '\'' +
                ", extraJson='" + extra_json_ + '\'' +
                '}';
    }

    public INTLPushResult() {
        super();
    }

    public INTLPushResult(String json_str) {
        super(json_str);
    }

    public INTLPushResult(JSONObject obj) {
        super(obj);
    }

    public INTLPushResult(int ret_code) {
        super(ret_code);
    }

    /**
     * Assigns the inherited fields directly, so the no-argument INTLResult constructor runs first
     * and these two values override it.
     */
    public INTLPushResult(int ret_code, int third_code) {
        this.ret_code_ = ret_code;
        this.third_code_ = third_code;
    }
}
