// Stand-in for the INTL SDK core's friend entry (outside code, not in the tree).
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

public class INTLPersonInfo extends JsonSerializable {
    @JsonProp("openid") public String openid_;
    @JsonProp("userName") public String user_name_;
    @JsonProp("gender") public int gender_;
    @JsonProp("pictureUrl") public String picture_url_;
    @JsonProp("country") public String country_;
    @JsonProp("province") public String province_;
    @JsonProp("city") public String city_;
    @JsonProp("language") public String language_;
    @JsonProp("extraJson") public String extra_json_;
}
