package com.tencent.apollo.qr.utils;

/**
 * Settings of the scan screen that Unity sets through QRCodeAPI before the screen opens, and the
 * camera orientation that the scan screen sets for the decoder.
 */
public class GlobalManager {
    private static GlobalManager mInstance = null;

    private String mImageName = null;
    private String mBackImageName = null;
    private String mScanText1 = null;
    private String mScanText2 = null;
    private String mTextColor1 = null;
    private String mTextColor2 = null;
    private int mOrientation = 0;

    public static synchronized GlobalManager self() {
        if (mInstance == null) {
            mInstance = new GlobalManager();
        }
        return mInstance;
    }

    public void setImageName(String imagePath) {
        mImageName = imagePath;
    }

    public String getImageName() {
        return mImageName;
    }

    public void setBackImageName(String imagePath) {
        mBackImageName = imagePath;
    }

    public String getBackImageName() {
        return mBackImageName;
    }

    public void setScanText1(String tips) {
        mScanText1 = tips;
    }

    public String getScanText1() {
        return mScanText1;
    }

    public void setScanText2(String tips) {
        mScanText2 = tips;
    }

    public String getScanText2() {
        return mScanText2;
    }

    public void setTextColor1(String color) {
        mTextColor1 = color;
    }

    public String getTextColor1() {
        return mTextColor1;
    }

    public void setTextColor2(String color) {
        mTextColor2 = color;
    }

    public String getTextColor2() {
        return mTextColor2;
    }

    /**
     * Degrees (0, 90, 180, 270) by which the camera image is turned on the screen.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }
}
