// Stand-in for the INTL SDK core's login result (outside code, not in the tree).
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONObject;

public class INTLAuthResult extends INTLResult {
    @JsonProp("channel")
    public String channel_;
    @JsonProp("channelID")
    public int channelid_;
    @JsonProp("openID")
    public String openid_;

    public INTLAuthResult() {
    }

    public INTLAuthResult(JSONObject obj) {
        super(obj);
    }

    public INTLAuthResult(int method_id, int ret_code) {
        super(method_id, ret_code);
    }

    public INTLAuthResult(int method_id, int ret_code, int third_code, String third_msg) {
        super(method_id, ret_code, third_code, third_msg);
    }

    public INTLAuthResult(int method_id, int ret_code, String ret_msg, int third_code, String third_msg) {
        super(method_id, ret_code, third_code, third_msg);
        this.ret_msg_ = ret_msg;
    }
}
