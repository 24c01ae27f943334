// Stand-in for the INTL SDK core's achievement result (outside code, not in the tree).
package com.fenvitix.api.achievement;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

public class INTLAchievementResult extends INTLResult {
    @JsonProp("platform")
    public String platform_;
    @JsonProp("seqID")
    public String seq_id_;
}
