/*
 * QR-code result: INTLResult plus one string, bound to the JSON key "qr_code_json_" with its
 * trailing underscore, and a toString that appends it to the INTLResult text.
 */
package com.fenvitix.api.qrcode;

import androidx.annotation.NonNull;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONObject;

public class INTLQRCodeResult extends INTLResult {
    @JsonProp("qr_code_json_")
    public String qr_code_json_;

    public INTLQRCodeResult() {
    }

    public INTLQRCodeResult(JSONObject obj) {
        super(obj);
    }

    public INTLQRCodeResult(String json_str) {
        super(json_str);
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + ", qr_code_json_ = " + qr_code_json_ + '\'' +
                '}';
    }
}
