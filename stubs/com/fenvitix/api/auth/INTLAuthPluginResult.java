// Stand-in for the INTL SDK core's plugin login result (outside code, not in the tree): what a
// channel plugin hands the core after a channel login, before the core's own sign-in.
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONObject;

public class INTLAuthPluginResult extends INTLResult {
    @JsonProp("seqID")
    public String seq_id_;
    @JsonProp("channel")
    public String channel_;
    @JsonProp("channelID")
    public int channelid_;
    @JsonProp("channelOpenID")
    public String channel_openid_;
    @JsonProp("pluginData")
    public String plugin_data_;

    public INTLAuthPluginResult() {
    }

    public INTLAuthPluginResult(int method_id) {
        super(method_id, 0);
    }

    public INTLAuthPluginResult(JSONObject obj) {
        super(obj);
    }
}
