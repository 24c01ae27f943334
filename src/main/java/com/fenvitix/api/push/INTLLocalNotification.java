/*
 * Holds the settings of one local notification as public fields, each bound by @JsonProp to the
 * JSON key shown, so JsonSerializable can fill them from the JSON string or JSONObject given to
 * the constructors. The int flags keep whatever numbers the JSON carries, since nothing here
 * checks their ranges.
 */
package com.fenvitix.api.push;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONObject;

public class INTLLocalNotification extends JsonSerializable {
    @JsonProp("notificationID")
    public int notificationID_;
    @JsonProp("actionType")
    public int actionType_;
    @JsonProp("soundEnabled")
    public int soundEnabled_;
    @JsonProp("lights")
    public int lights_;
    @JsonProp("vibrate")
    public int vibrate_;
    /**
     * Kept as a long, so it can hold values past the int range that the other numeric fields are
     * limited to.
     */
    @JsonProp("fireTime")
    public long fireTime_;
    @JsonProp("title")
    public String title_;
    @JsonProp("content")
    public String content_;
    @JsonProp("tickerText")
    public String tickerText_;
    @JsonProp("actionParameter")
    public String actionParameter_;
    @JsonProp("ringUri")
    public String ringUri_;
    @JsonProp("smallIcon")
    public String smallIcon_;

    /**
     * Leaves every int and long at zero and every string at null until the fields are set or
     * filled from JSON.
     */
    public INTLLocalNotification() {
    }

    public INTLLocalNotification(String json_str) {
        super(json_str);
    }

    public INTLLocalNotification(JSONObject obj) {
        super(obj);
    }

    @Override
    public String toString() {
        return "INTLLocalNotification{" +
                "notificationID_=" + notificationID_ +
                ", actionType_=" + actionType_ +
                ", soundEnabled_=" + soundEnabled_ +
                ", lights_=" + lights_ +
                ", vibrate_=" + vibrate_ +
                ", fireTime_=" + fireTime_ +
                ", title_='" + title_ + '\'' +
                ", content_='" + content_ + '\'' +
                ", tickerText_='" + tickerText_ + '\'' +
                ", actionParameter_='" + actionParameter_ + '\'' +
                ", ringUri_='" + ringUri_ + '\'' +
                ", smallIcon_='" + smallIcon_ + '\'' +
                '}';
    }
}
