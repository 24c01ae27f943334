// Stand-in for the LINE SDK's login entry (com.linecorp.linesdk.auth; no registry serves the
// SDK). LINE's login screen is not rebuilt: the login intent names LINE's app, which is not here,
// and a result is read from what the returning activity put in its intent: a "response_code"
// (a LineApiResponseCode name) and an "access_token"; no intent or no code reads as a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.LOGIN").setPackage("jp.naver.line.android")
                .putExtra("channel_id", channelId).putExtra("scopes", String.valueOf(params.scopes));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra("response_code");
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.valueOf(code), data.getStringExtra("access_token"));
    }
}
