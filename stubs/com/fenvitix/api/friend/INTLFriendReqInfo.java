// Stand-in for the INTL SDK core's share request (outside code, not in the tree).
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

public class INTLFriendReqInfo extends JsonSerializable {
    @JsonProp("type") public int type_;
    @JsonProp("user") public String user_;
    @JsonProp("title") public String title_;
    @JsonProp("desc") public String description_;
    @JsonProp("imagePath") public String image_path_;
    @JsonProp("thumbPath") public String thumb_path_;
    @JsonProp("mediaPath") public String media_path_;
    @JsonProp("link") public String link_;
    @JsonProp("extraJson") public String extra_json_;

    public INTLFriendReqInfo() {
    }

    public INTLFriendReqInfo(String json) {
        super(json);
    }
}
