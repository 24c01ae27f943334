// Stand-in for the INTL SDK core's friend-list result (outside code, not in the tree).
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;

import java.util.ArrayList;

public class INTLFriendResult extends INTLResult {
    public ArrayList<INTLPersonInfo> friend_info_list_ = new ArrayList<>();

    @Override
    public org.json.JSONObject toJSONObject() throws org.json.JSONException {
        org.json.JSONObject obj = super.toJSONObject();
        org.json.JSONArray list = new org.json.JSONArray();
        for (INTLPersonInfo p : friend_info_list_) {
            list.put(p.toJSONObject());
        }
        return obj.put("friendInfoList", list);
    }
}
