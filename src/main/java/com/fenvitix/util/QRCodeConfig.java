/*
 * Holds static QR settings shared by generation and scanning: fixed constants, an encode-hint map
 * filled once in the static block, and colours and an icon URL that setters change for the whole
 * process. QRCodeUtil.encodeAsBitmap reads the hint map, colours, marker colour, icon URL and icon
 * ratio each time it runs. Changing them therefore affects every later generated code. The
 * remaining getters expose scanner and camera constants.
 */
package com.fenvitix.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fenvitix.zxing.camera.FrontLightMode;

import java.util.HashMap;
import java.util.Map;

public class QRCodeConfig {
    //icon占二维码矩阵的百分之50,从而保证icon能被正常识别
    private static final float ICON_QRCODE_RATIO = 0.5f;
    //二维码占有效扫码区域的百分之60
    private static final float QRCODE_SCREEN_RATIO = 0.6f;

    //是否自动充分利用整个屏幕(但可能存在手机朝向只有一个,二维码不可读的情况)
    private static final boolean AUTO_ORIENTATION = false;

    /**
     * getQRCodeConfigs returns this same map, not a copy. A caller that edits it changes the hints
     * for every later encode.
     */
    private static final HashMap<EncodeHintType, Object> qrcode_configs = new HashMap<>();

    private static final String character_set = "UTF-8";

    /**
     * Gives the same format in two forms: a name string for the scanner side and an enum used by
     * the encoder in QRCodeUtil.
     */
    private static final String scan_barcode_format = "QR_CODE";
    private static final BarcodeFormat decode_barcode_format = BarcodeFormat.QR_CODE;
    // 设置二维码的纠错级别
    private static final ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.Q;
    /**
     * Passed as the MARGIN hint, so the encoder leaves this many modules of blank border around
     * the symbol.
     */
    private final static int white_margin_size = 2;
    /**
     * Width and height are equal, so the scan frame returned by the getters is square.
     */
    private static final int SCAN_FRAME_WIDTH = 700;
    private static final int SCAN_FRAME_HEIGHT = 700;

    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 250f;

    /**
     * 设置二维码色彩与背景色彩
     **/
    private static int offColor = 0xFFFFFFFF;//背景颜色;
    private static int onColor = 0xFF000000; //二维码颜色
    //二维码的定位标记的颜色
    private static int positionMarkerColor = 0xFF000000;

    /**
     * An empty URL makes encodeAsBitmap skip the icon download. encodeAsBitmap calls isEmpty on
     * this value, so it must not be set to null.
     */
    private static String iconNetworkUrl = "";

    public static String getScanBarcodeFormat() {
        return scan_barcode_format;
    }

    public static String getCharacterSet() {
        return character_set;
    }

    public static Map<EncodeHintType, Object> getQRCodeConfigs() {
        return qrcode_configs;
    }

    public static BarcodeFormat getDecodeBarcodeFormat() {
        return decode_barcode_format;
    }

    public static int getScanFrameWidth() {
        return SCAN_FRAME_WIDTH;
    }

    public static int getScanFrameHeight() {
        return SCAN_FRAME_HEIGHT;
    }

    public static int getOffColor() {return offColor; }

    public static int getOnColor() {
        return onColor;
    }

    public static float getIconQrcodeRatio() {
        return ICON_QRCODE_RATIO;
    }

    public static int getPositionMarkerColor() {
        return positionMarkerColor;
    }

    public static void setIconNetworkUrl(String url) {
        iconNetworkUrl = url;
    }

    public static String getIconNetworkUrl() {
        return iconNetworkUrl;
    }

    /**
     * Pixels of set modules take this colour in encodeAsBitmap, except inside the recoloured
     * position markers.
     */
    public static void setOnColor(int colorInARGB) {
        onColor = colorInARGB;
    }

    public static void setOffColor(int colorInARGB) {
        offColor = colorInARGB;
    }

    /**
     * Any value other than 0xFF000000 makes encodeAsBitmap locate the three position markers and
     * paint their inner squares with this colour.
     */
    public static void setPositionMarkerColor(int colorInARGB) {
        positionMarkerColor = colorInARGB;
    }

    public static float getQrcodeScreenRatio() {
        return QRCodeConfig.QRCODE_SCREEN_RATIO;
    }

    public static boolean getAutoOrientation() {
        return AUTO_ORIENTATION;
    }

    public static float getTooDarkLux() {
        return TOO_DARK_LUX;
    }

    public static float getBrightEnoughLux() {
        return BRIGHT_ENOUGH_LUX;
    }

    //是否自动对焦
    public final static boolean KEY_AUTO_FOCUS = true;
    //是否禁止连续聚焦
    public final static boolean KEY_DISABLE_CONTINUOUS_FOCUS = false;
    //是否禁止曝光
    public final static boolean KEY_DISABLE_EXPOSURE = true;
    //是否禁止测光
    public final static boolean KEY_DISABLE_METERING = true;
    //是否禁止条形码场景模式
    public final static boolean KEY_DISABLE_BARCODE_SCENE_MODE = true;

    //扫码识别系统是否逆向识别 true 表示识别白变黑,黑变白的二维码
    public final static boolean KEY_INVERT_SCAN = false;

    //是否复制扫描结果到剪贴板
    public final static boolean KEY_COPY_TO_CLIPBOARD = false;

    /**
     * 下面是需要解码的内容 即哪些二维码,条形码不用自己识别 接口会自行识别
     */
    // 对应的是 QR_CODE
    public final static boolean KEY_DECODE_QR = true;
    // 对应的是 PDF_417
    public final static boolean KEY_DECODE_PDF417 = false;
    // 对应的是 DATA_MATRIX
    public final static boolean KEY_DECODE_DATA_MATRIX = false;

    // 对应的是 UPC_A UPC_E EAN_13 EAN_8
    public final static boolean KEY_DECODE_1D_PRODUCT = false;
    // 对应的是 CODE_39 CODE_93 CODE_128 ITF CODABAR RSS_14 RSS_EXPANDED
    public final static boolean KEY_DECODE_1D_INDUSTRIAL = false;
    // 对应的是 AZTEC
    public final static boolean KEY_DECODE_AZTEC = false;

    static  {
        // Static initializers run in text order, so the fields above are already assigned when
        // they are put into the map.
        qrcode_configs.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        qrcode_configs.put(EncodeHintType.CHARACTER_SET, character_set);
        // 二维码图片外边框
        qrcode_configs.put(EncodeHintType.MARGIN, white_margin_size);
    }

    //闪光灯的模式
    private static final FrontLightMode FRONT_LIGHT_MODE = FrontLightMode.AUTO;

    public static FrontLightMode getFrontLightMode() {
        return FRONT_LIGHT_MODE;
    }
}
