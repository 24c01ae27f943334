/*
 * Shows a QR code built from text carried by the launching intent, with the text optionally shown
 * beneath it. onCreate binds the layout and views and registers the activity with INTLSDK.
 * onResume then requires the ENCODE action and a non-empty ENCODE_DATA string, and otherwise
 * closes the screen. The code's side length is the shorter screen edge times a configured ratio.
 * QRCodeUtil delivers the bitmap through a callback that places it in the image view.
 */
package com.fenvitix.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.qrcode.R;
import com.fenvitix.tools.INTLImmersiveHelper;
import com.fenvitix.util.QRCodeConfig;
import com.fenvitix.util.QRCodeUtil;

public class QRCodeDisplayActivity extends AppCompatActivity {

    private TextView m_textview;

    private ImageView m_image_qrcode;

    /**
     * Keeps the last non-empty ENCODE_DATA value, so a missing or empty extra on a later resume
     * reuses the earlier contents.
     */
    private String qrcode_contents;


    /**
     * 解析QRCode字符串内容
     */
    private void encodeContentsFromIntent(Intent intent) {
        String contentsIntent = intent.getStringExtra("ENCODE_DATA");

        // Null and empty extras are both ignored here; the emptiness check in onResume decides
        // whether to close.
        if (contentsIntent != null && !contentsIntent.isEmpty()) {
            qrcode_contents = contentsIntent;
        }

        boolean is_encode_show_contents = intent.getBooleanExtra("ENCODE_SHOW_CONTENTS", false);

        // m_textview is bound in initView, which onCreate runs before onResume, so it is not null
        // here; INVISIBLE keeps the text's space in the layout.
        if (is_encode_show_contents) {
            m_textview.setVisibility(View.VISIBLE);
            m_textview.setText(qrcode_contents);
        } else {
            m_textview.setVisibility(View.INVISIBLE);
            m_textview.setText("");
        }
    }


    /**
     * 将配置比例，转换为部分显示出来的像素比
     * 注意返回类型int
     */

    private int getDimension(float ratio) {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        // Real metrics include system bars, and the shorter edge keeps the square code inside the
        // screen in either orientation; e.g. 1080x2340 with ratio 0.6 gives 648 pixels, with the
        // cast dropping any fraction.
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * ratio);
    }


    public void initView() {
        setContentView(R.layout.intl_qrcode_display_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        m_image_qrcode = findViewById(R.id.image_qrcode);
        m_textview = findViewById(R.id.contents_text_view);

        // Tapping the toolbar closes the screen.
        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        INTLImmersiveHelper.enterImmersive(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            finish();
            return;
        }

        INTLSDK.setActivityCur(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String action = intent.getAction();
        // 仅处理生成二维码的 ENCODE 动作
        if ("com.fenvitix.zxing.ENCODE".equals(action)) {
            encodeContentsFromIntent(intent);
            int inner_dimension = getDimension(QRCodeConfig.getQrcodeScreenRatio());

            // Nothing to encode, so there is no code to show.
            if (qrcode_contents == null || qrcode_contents.isEmpty()) {
                finish();
                return;
            }

            QRCodeUtil.encodeAsBitmap(this, qrcode_contents, inner_dimension, new INTLInnerCallback<Bitmap>() {
                @Override
                public void onNotify(Bitmap bitmap) {
                    // A null bitmap means encoding failed.
                    if (bitmap == null) {
                        INTLLog.e("encodeAsBitmap fail! result is null.");
                        finish();
                    }
                    m_image_qrcode.setImageBitmap(bitmap);
                }

                @Override
                public void onResult(INTLResult result) {
                    // The result is only logged; showing the code depends on onNotify alone.
                    INTLLog.i("encodeAsBitmap onResult:"+result.toString());

                }
            });
        } else {
            finish();
        }

    }


}
