/*
 * Renders text as a QR bitmap. initData replaces the default size, colours and error-correction
 * level, and createQRCode encodes with those settings and can paint a logo over the centre.
 * writeToFile then stores the bitmap as a JPEG.
 */
package com.tencent.apollo.qr.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a QR image, optionally with a logo in its centre, and writes it as a JPEG.
 */
public class EncodeUtil {
    /**
     * Until initData is called, the defaults give a 400x400 code in black on white at
     * error-correction level L.
     */
    private int mWidth = 400;
    private int mHeight = 400;
    private int mOnColor = Color.BLACK;
    private int mOffColor = Color.WHITE;
    private ErrorCorrectionLevel mLevel = ErrorCorrectionLevel.L;

    public void initData(int width, int height, int onColor, int offColor, ErrorCorrectionLevel level) {
        mWidth = width;
        mHeight = height;
        mOnColor = onColor;
        mOffColor = offColor;
        mLevel = level;
    }

    /**
     * The logo, when given, covers the middle fifth of the image; a null logo gives a plain code.
     */
    public Bitmap createQRCode(String content, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, mLevel);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, mWidth, mHeight, hints);
        // The size is taken from the matrix rather than from mWidth and mHeight, so the pixel
        // buffer matches what the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: the module at (x, y) sits at index y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? mOnColor : mOffColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // Example: a 400x400 code gives an 80x80 logo at left 160 and top 160, so the whole
            // logo bitmap is scaled into Rect(160, 160, 240, 240).
            int logoW = width / 5;
            int logoH = height / 5;
            int left = (width - logoW) / 2;
            int top = (height - logoH) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
        }
        return bitmap;
    }

    /**
     * Writes dir/name.jpg; false when the file cannot be written.
     */
    public boolean writeToFile(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 100. The stream is closed by the try block whether or not compress
            // succeeds, and any exception, such as a missing directory, gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
