/*
 * Receives the VIEW intent that carries a WhatsApp login reply, both on creation and when a new
 * intent reaches an existing instance. It checks the intent in stages, reads the info query value,
 * decrypts it with the configured SDK_KEY through the native helper, and passes both forms to
 * WhatsAppAuth.finishWhatsAppLogin. Early failures (no SDK activity, wrong action, no URI) just
 * finish, while later ones report a login error. Every path ends by finishing the activity.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.swig.INTLFoundationJNI;

public class WhatsAppDeeplinkActivity extends AppCompatActivity {
    public static final String SDK_KEY = "SDK_KEY";

    private void handleDeepLink(Intent intent) {
        INTLLog.i("WhatsAppDeeplinkActivity received deeplink");

        Activity act = INTLSDK.getActivity();
        // With no SDK activity, the activity closes without reporting anything to WhatsAppAuth.
        if(act == null) {
            finish();
            return;
        }

        // Receive deep link data
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_VIEW)) {
            finish();
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            finish();
            return;
        }

        INTLLog.i("WhatsAppDeeplinkActivity received deeplink, Received url:" + uri.toString());
        // The test is a substring match on the whole URL, query included.
        if (!uri.toString().contains("/whatsapp?")) {
            WhatsAppAuth.notifyLoginError(11, 11, "WhatsApp deep link no whatsapp param");
            finish();
            return;
        }
        // Process whatsapp login data
        String infoData = uri.getQueryParameter(WhatsAppAuth.PARAM_WHATSAPP_DEEPLINK_INFO);
        if (infoData == null || infoData.isEmpty()) {
            WhatsAppAuth.notifyLoginError(11, 11, "WhatsApp deep link no info param");
            finish();
            return;
        }

        // An unset SDK_KEY gives an empty key string.
        String aesKey = INTLConfig.getConfig(SDK_KEY, "");
        String infoJson = INTLFoundationJNI.AESDecryptCBCWithAppendKey(infoData, "", aesKey);

        INTLLog.d("handleDeepLink infoData:" + infoData + " infoJson:" + infoJson);
        // A null or empty result is taken as failed decryption and reported as error 1018.
        if (infoJson == null || infoJson.isEmpty()) {
            WhatsAppAuth.notifyLoginError(1018,
                    1018,
                    "WhatsApp Deeplink invalid info json");
            finish();
            return;
        }

        // finishWhatsAppLogin ignores this reply unless a login is still in progress.
        WhatsAppAuth.finishWhatsAppLogin(infoData, infoJson);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make the activity transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        handleDeepLink(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to a running instance goes through the same checks as the first
        // one.
        handleDeepLink(intent);
    }
}
