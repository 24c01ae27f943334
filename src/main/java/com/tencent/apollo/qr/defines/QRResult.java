package com.tencent.apollo.qr.defines;

/**
 * Result of one QR request, handed from the worker thread to the main thread.
 */
public class QRResult {
    private final int mTag;
    private final int mRetCode;
    private final int mType;
    private final String mImagePath;

    public QRResult(int tag, int retCode, int type, String imagePath) {
        mTag = tag;
        mRetCode = retCode;
        mType = type;
        mImagePath = imagePath;
    }

    public int getTag() {
        return mTag;
    }

    public int getRetCode() {
        return mRetCode;
    }

    public String getImagePath() {
        return mImagePath;
    }
}
