// Stand-in for the INTL SDK core's call parameters (outside code, not in the tree): what the core
// hands a plugin method, under the JSON keys QRCodeMsgHandler reads.
package com.fenvitix.api;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONObject;

public class INTLBaseParams extends JsonSerializable {
    @JsonProp("seqID")
    public String seq_id_;
    @JsonProp("methodID")
    public int method_id_;
    @JsonProp("channel")
    public String channel_;
    @JsonProp("extraJson")
    public String extra_json_;

    public INTLBaseParams() {
    }

    public INTLBaseParams(String json) {
        super(json);
    }

    public INTLBaseParams(JSONObject obj) {
        super(obj);
    }
}
