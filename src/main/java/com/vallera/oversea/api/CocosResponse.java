/*
 * Holds a payment result for Cocos as public string fields set by the caller, and turns them into
 * a flat JSON string.
 */
package com.vallera.oversea.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供Cocos使用的数据模型类
 */
public class CocosResponse {
    public String billno;//交易单号
    public String resultCode;//支付结果代码
    public String resultInerCode;//支付结果内部代码
    public String extendJson;//扩展信息
    public String payChannel;//支付渠道
    public String resultMsg;//描述信息  错误描述
    public String appExtends;//游戏方扩展信息 字符串

    public String toJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            // With org.json, putting a null value removes the key, so unset fields are left out of
            // the output rather than written as null.
            jsonObject.put("resultCode", this.resultCode);
            jsonObject.put("resultInerCode",resultInerCode);
            jsonObject.put("billno",billno);
            jsonObject.put("payChannel",payChannel);
            jsonObject.put("resultMsg",resultMsg);
            jsonObject.put("appExtends",appExtends);
            jsonObject.put("extendJson",extendJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }
}
