/*
 * Builds a VK friends.get request and turns its JSON response into a list of INTLPersonInfo. The
 * constructor sets count, offset, name ordering and the requested profile fields. parse reads each
 * item back into the SDK's person model. The map's "photo" entry is read in both places, so the
 * picture field that was requested is the same one read back.
 */
package com.fenvitix.friend;

import com.fenvitix.api.friend.INTLPersonInfo;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class VKFriendsRequest extends VKRequest<ArrayList<INTLPersonInfo>> {
    private final Map<String,String> extraParam ;
    public VKFriendsRequest(int user_ID , int requestCount, int offset, Map<String,String> extraParam) {

        super("friends.get");
        this.extraParam = extraParam ;
        // user_id is sent only when the ID is non-zero.
        if ( user_ID != 0 ){
            addParam("user_id", user_ID);
        }
        addParam("count", requestCount);
        addParam("offset", offset);
        addParam("order", "name");
        // sex, country and city are always requested; a configured photo field is added after
        // them.
        String fields_param = "sex,country,city";

        String photoFieldName = extraParam.get("photo");
        if (photoFieldName != null) {
            fields_param = fields_param + "," + photoFieldName ;
        }
        addParam("fields", fields_param);
    }

    @Override
    public ArrayList<INTLPersonInfo> parse(@NotNull JSONObject json) {


        ArrayList<INTLPersonInfo> result = new ArrayList<>();
        // A missing items array yields an empty list, and items that are not objects are skipped.
        JSONObject responseJson = json.optJSONObject("response");
        JSONArray jsonArray = responseJson.optJSONArray("items");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject friendJson = jsonArray.optJSONObject(i);
                if (friendJson != null) {
                    INTLPersonInfo personInfo = new INTLPersonInfo();
                    personInfo.openid_ = friendJson.optString("id");
                    personInfo.user_name_ = friendJson.optString("first_name") + " " + friendJson.optString("last_name");
                    //1: 'female',2: 'male',0: 'not specified' ,  这里需要转成游戏方需要的
                    int gender = friendJson.optInt("sex");
                    // Swaps the two VK codes: 1 becomes 2 and 2 becomes 1. Anything else is
                    // copied, including 0 for a missing sex, since optInt returns 0.
                    if (gender == 1) {
                        personInfo.gender_ = 2;
                    } else if (gender == 2) {
                        personInfo.gender_ = 1;
                    } else {
                        personInfo.gender_ = gender;
                    }
                    // Country and city arrive as objects whose title is used; an absent object
                    // gives an empty string.
                    if (friendJson.optJSONObject("country") != null) {
                        personInfo.country_ = friendJson.optJSONObject("country").optString("title");
                    } else {
                        personInfo.country_ = "";
                    }

                    if (friendJson.optJSONObject("city") != null) {
                        personInfo.city_ = friendJson.optJSONObject("city").optString("title");
                    } else {
                        personInfo.city_ = "";
                    }

                    //vk 没有这个参数
                    personInfo.province_ = "";

                    //vk 没有这个参数
                    personInfo.language_ = "";

                    //vk 没有这个参数
                    personInfo.extra_json_ = "";

                    // 只要配置了头像的 fileld， 都应该返回头像的url
                    String imageFieldName = extraParam.get("photo");
                    // picture_url_ is set only when a photo field was configured; a friend without
                    // that field gets an empty string from optString.
                    if (imageFieldName != null) {
                        personInfo.picture_url_ = friendJson.optString(imageFieldName);
                    }
                    result.add(personInfo);
                }
            }
        }
        return result;
    }
}
