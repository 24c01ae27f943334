/*
 * Exposes QR-code entry points that log the caller's request parameters. Each then either updates
 * shared QRCodeConfig settings or starts a scanning or display activity from the SDK's current
 * activity. Settings stored by setIcon and SetPositionMarkerColor live in QRCodeConfig, while the
 * scan intent reads frame size, formats and character set from it when the intent is built. Launch
 * failures are logged, not thrown to the caller.
 */
package com.fenvitix.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.util.QRCodeConfig;
import com.fenvitix.view.QRCodeDisplayActivity;
import com.fenvitix.view.QRCodeScanActivity;

import org.json.JSONException;

public class INTLQRCode {

    /**
     * Intent extra keys under which the scan activity receives the serialized request params and
     * the caller's content.
     */
    public static final String INTL_BASE_PARAMS = "INTLBaseParams";

    public static final String QRCODE_CONTENT = "qrCodeContent";

    /**
     * Distinct message codes for scan success and for gallery-photo decode success or failure.
     */
    public static final int MESSAGE_QRCODE_SCAN_SUCCESS = 1;

    public static final int MESSAGE_QRCODE_DECODE_GALLERY_PHOTO_SUCCESS = 2;

    public static final int MESSAGE_QRCODE_DECODE_GALLERY_PHOTO_FAIL = 3;
    public void setIcon(INTLBaseParams baseParams, String image_url){
        INTLLog.i("[ "+baseParams.seq_id_+" ] baseParams method_id_: "+baseParams.method_id_+" baseParams seq_id_: "+baseParams.seq_id_+" baseParams channel: "+baseParams.channel_+" baseParams extraJson: "+baseParams.extra_json_+" image_url: "+image_url);
        // Only the URL is stored in QRCodeConfig; nothing is fetched here.
        QRCodeConfig.setIconNetworkUrl(image_url);
    }
    /**
     * open scan-qrcode activity
     */
    public void openQRScanner(INTLBaseParams baseParams,String qrcodeCont) {
        INTLLog.i("[ "+baseParams.seq_id_+" ] baseParams method_id_: "+baseParams.method_id_+" baseParams seq_id_: "+baseParams.seq_id_+" baseParams channel: "+baseParams.channel_+" baseParams extraJson: "+baseParams.extra_json_+" qrcodeCont: "+qrcodeCont);
        Intent intent = new Intent(INTLSDK.getActivity(), QRCodeScanActivity.class);
        intent.setAction("com.fenvitix.zxing.SCAN");
        // Scanner settings are read from QRCodeConfig at the moment the intent is built.
        intent.putExtra("SCAN_FORMATS", QRCodeConfig.getScanBarcodeFormat());
        intent.putExtra("SCAN_WIDTH", QRCodeConfig.getScanFrameWidth());
        intent.putExtra("SCAN_HEIGHT", QRCodeConfig.getScanFrameHeight());
        intent.putExtra("CHARACTER_SET", QRCodeConfig.getCharacterSet());
        try {
            // A serialization failure aborts the launch entirely, so the scanner never opens
            // without its params.
            intent.putExtra(INTL_BASE_PARAMS, baseParams.toJSONString());
        }
        catch (JSONException e){
            INTLLog.e(e.getMessage());
            return;
        }
        intent.putExtra(QRCODE_CONTENT, qrcodeCont);
        try {
            // A missing manifest registration surfaces as ActivityNotFoundException and is only
            // logged.
            INTLSDK.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            INTLLog.e("can't start QRCodeScanActivity\uFF0CMake sure you have register \"QRCodeScanActivity\""+e.getMessage());
        }
    }

    /**
     * show content in qrcode
     */
    public void showQRCode(INTLBaseParams baseParams,String qrcodeCont) {
        INTLLog.i("[ "+baseParams.seq_id_+" ] baseParams method_id_: "+baseParams.method_id_+" baseParams seq_id_: "+baseParams.seq_id_+" baseParams channel: "+baseParams.channel_+" baseParams extraJson: "+baseParams.extra_json_+" qrcodeCont: "+qrcodeCont);
        Intent intent = new Intent(INTLSDK.getActivity(), QRCodeDisplayActivity.class);
        intent.putExtra("ENCODE_DATA", qrcodeCont);
        // False asks the display activity to show the code without its text content.
        intent.putExtra("ENCODE_SHOW_CONTENTS", false);
        intent.setAction("com.fenvitix.zxing.ENCODE");
        try {
            INTLSDK.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            INTLLog.e("can't start QRCodeDisplayActivity\uFF0CMake sure you have register \"QRCodeDisplayActivity\""+e.getMessage());
        }
    }

    public void SetPositionMarkerColor(INTLBaseParams baseParams,String hex_code){
        INTLLog.i("[ "+baseParams.seq_id_+" ] baseParams method_id_: "+baseParams.method_id_+" baseParams seq_id_: "+baseParams.seq_id_+" baseParams channel: "+baseParams.channel_+" baseParams extraJson: "+baseParams.extra_json_+" hex_code: "+hex_code);
        // Color.parseColor accepts #RRGGBB or #AARRGGBB, so "#FF0000" becomes opaque red
        // 0xFFFF0000. An unparseable string throws IllegalArgumentException, which is not caught
        // here and leaves the stored color unchanged.
        QRCodeConfig.setPositionMarkerColor(Color.parseColor(hex_code));
    }
}
