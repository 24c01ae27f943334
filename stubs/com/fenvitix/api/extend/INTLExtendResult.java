// Stand-in for the INTL SDK core's extend result (outside code, not in the tree).
package com.fenvitix.api.extend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

public class INTLExtendResult extends INTLResult {
    @JsonProp("channel")
    public String channel_;
    @JsonProp("extendMethodName")
    public String extend_method_name_;

    public INTLExtendResult(int method_id, int ret_code, String channel, String extendMethodName) {
        super(method_id, ret_code);
        this.channel_ = channel;
        this.extend_method_name_ = extendMethodName;
    }
}
