// Stand-in for the INTL SDK core's web-view result (outside code, not in the tree).
package com.fenvitix.api.webview;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

public class INTLWebViewRet extends INTLResult {
    @JsonProp("msgType")
    public int msg_type_;
    @JsonProp("msgJsonData")
    public String msg_json_data_;

    public INTLWebViewRet() {
    }

    public INTLWebViewRet(int ret_code) {
        super(ret_code);
    }
}
