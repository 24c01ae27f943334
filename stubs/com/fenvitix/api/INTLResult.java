// Stand-in for the INTL SDK core's base result (outside code, not in the tree). Constructors as
// the plugins call them: (ret), (method, ret), (ret, third, thirdMsg), (method, ret, third, thirdMsg).
package com.fenvitix.api;

import com.fenvitix.tools.IT;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONObject;

public class INTLResult extends JsonSerializable {
    @JsonProp("methodID")
    public int method_id_;
    @JsonProp("retCode")
    public int ret_code_;
    @JsonProp("retMsg")
    public String ret_msg_;
    @JsonProp("thirdCode")
    public int third_code_;
    @JsonProp("thirdMsg")
    public String third_msg_;
    @JsonProp("extraJson")
    public String extra_json_;

    public INTLResult() {
    }

    public INTLResult(String json) {
        super(json);
    }

    public INTLResult(JSONObject obj) {
        super(obj);
    }

    public INTLResult(int ret_code) {
        this.ret_code_ = ret_code;
        this.ret_msg_ = IT.getRetMsg(ret_code);
    }

    public INTLResult(int method_id, int ret_code) {
        this(ret_code);
        this.method_id_ = method_id;
    }

    public INTLResult(int ret_code, int third_code, String third_msg) {
        this(ret_code);
        this.third_code_ = third_code;
        this.third_msg_ = third_msg;
    }

    public INTLResult(int method_id, int ret_code, int third_code, String third_msg) {
        this(ret_code, third_code, third_msg);
        this.method_id_ = method_id;
    }

    @Override
    public String toString() {
        try {
            return getClass().getSimpleName() + toJSONString();
        } catch (org.json.JSONException e) {
            return getClass().getSimpleName();
        }
    }
}
