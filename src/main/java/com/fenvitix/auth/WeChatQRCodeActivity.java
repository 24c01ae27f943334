/*
 * Shows a QR code image handed over through the static buffer WeChatAuth.qrBitmapBuffer, with a
 * caption and back label taken from the launching intent's extras. onCreate registers the activity
 * as the SDK's current activity and onDestroy clears it again. Every way out before the image is
 * shown (back press, tapping the back label, a missing buffer or an image that fails to decode)
 * sends the "com.fenvitix.auth.WeChatAuth" broadcast before finishing. The buffer is copied and
 * then cleared, so each image is used by one launch only.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.INTLImmersiveHelper;
import com.fenvitix.wechat.R;

import unnamed.LayoutParamsUtils;

public class WeChatQRCodeActivity extends AppCompatActivity {
    private ImageView  qrCodeImageView;
    private TextView   qrCodeLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wechat_qrcode);
        INTLLog.i("WeChatQRCodeActivity onCreate");
        adaptSpecialFullScreen();
        INTLSDK.setActivityCur(this);

        // Broadcasts first, then disables this callback before dispatching back again so the
        // default handling finishes the activity; without setEnabled(false) the dispatch would
        // reach this same callback again.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                INTLLog.i("WeChatQRCodeActivity onBackPressed");
                sendBroadcast(new Intent("com.fenvitix.auth.WeChatAuth"));
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        qrCodeImageView = findViewById(R.id.qrCodeImage);
        qrCodeLabel = findViewById(R.id.qrCodeText);

        Bundle bundle   = getIntent().getExtras();
        String descString = bundle.getString("descString", "");
        // A missing descString gives an empty caption, and a missing backString falls back to
        // "Back".
        String backString = bundle.getString("backString", "Back");

        TextView backText = findViewById(R.id.back_text);
        // An empty backString leaves whatever text the layout defines.
        if(!backString.isEmpty())
            backText.setText(backString);

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.fenvitix.auth.WeChatAuth"));
                finish();
            }
        });

        // The copy is taken before the static field is cleared below, so a later launch with no
        // new buffer finds null and closes at once.
        byte[] imgBuf = (WeChatAuth.qrBitmapBuffer != null)
            ? WeChatAuth.qrBitmapBuffer.clone()
            : null;
        WeChatAuth.qrBitmapBuffer = null;
        if(imgBuf == null) {
            INTLLog.i(" onAuthGotQrcode imgBuf is null");
            sendBroadcast(new Intent("com.fenvitix.auth.WeChatAuth"));
            finish();
            return;
        }
        Bitmap qrCodeBitmap = null;
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            // decodeByteArray returns null for bytes it cannot decode; that case and any thrown
            // exception both end in the null check below.
            qrCodeBitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length, options);
        } catch (Exception e){
            e.printStackTrace();
        }
        if(qrCodeBitmap == null) {
            INTLLog.i(" onAuthGotQrcode bitmap is null");
            sendBroadcast(new Intent("com.fenvitix.auth.WeChatAuth"));
            finish();
            return;
        }

        qrCodeImageView.setImageBitmap(qrCodeBitmap);
        qrCodeLabel.setText(descString);
    }

    @Override
    public void onDestroy() {
        INTLLog.i("onDestroy start");
        super.onDestroy();

        // Runs after super.onDestroy() so the SDK stops handing out this activity once it is
        // destroyed.
        INTLSDK.setActivityCur(null);
    }

    // Let the content extend into the display cutout area
    private void adaptSpecialFullScreen() {
        // The display cutout mode exists only from API 28, so older devices just get the immersive
        // mode call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            LayoutParamsUtils.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            // The edited attributes only apply to the window once they are set back.
            getWindow().setAttributes(lp);
        }
        INTLImmersiveHelper.enterImmersive(this);
    }
}
