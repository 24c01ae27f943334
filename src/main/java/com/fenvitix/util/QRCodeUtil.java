/*
 * Builds QR bitmaps from text with ZXing using the settings in QRCodeConfig, and reads QR text
 * back from images. encodeAsBitmap can recolour the inner squares of the three position markers
 * and overlay an icon that Glide downloads. It reports through the callback, either right away or
 * later from Glide's callbacks. addIcon reads and writes its target through the static
 * qrcode_bitmap field, and the Glide path holds the class lock around that exchange. decodeQRCode
 * loads an image from a content Uri and runs ZXing's MultiFormatReader on its pixels.
 */
package com.fenvitix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class QRCodeUtil {

    /**
     * Holds the code that addIcon decorates. The Glide callbacks set it to the code captured at
     * request time and read the result back while holding the class lock.
     */
    private static Bitmap qrcode_bitmap = null;

    /**
     * Draws a copy of qrcode_bitmap, then centres the icon on it with each side capped at the icon
     * ratio of the code's size. For a 400x400 code and a 300x120 icon at ratio 0.5, the width is
     * capped to 200 and the height stays 120, placed at (100,140). Each side is capped on its own,
     * so the aspect ratio can change, and smaller icons are never enlarged. A null icon leaves
     * qrcode_bitmap unchanged.
     */
    private static void addIcon(Bitmap inputBmp) {
        INTLLog.i("begin addIcon bitmap");
        if (inputBmp == null) {
            INTLLog.w("read Icon from cache fail.");
            return;
        }
        // Relies on the caller having set qrcode_bitmap to the code to decorate.
        int qrWidth = qrcode_bitmap.getWidth();
        int qrHeight = qrcode_bitmap.getHeight();
        Bitmap merge_bitmap = Bitmap.createBitmap(qrWidth, qrHeight, qrcode_bitmap.getConfig());
        Canvas canvas = new Canvas(merge_bitmap);
        canvas.drawBitmap(qrcode_bitmap, 0, 0, null);

        float icon_qrcode_ratio = QRCodeConfig.getIconQrcodeRatio();
        int icon_imgWidth = inputBmp.getWidth();
        int icon_imgHeight = inputBmp.getHeight();

        float maxWidth = qrWidth * icon_qrcode_ratio;
        float maxHeight = qrHeight * icon_qrcode_ratio;

        if (icon_imgWidth > maxWidth) {
            icon_imgWidth = (int) maxWidth;
        }
        if (icon_imgHeight > maxHeight) {
            icon_imgHeight = (int) maxHeight;
        }

        // Integer division centres the icon, rounding down when the leftover space is odd.
        int upperLeftX = (qrWidth - icon_imgWidth) / 2;
        int upperLeftY = (qrHeight - icon_imgHeight) / 2;

        Bitmap iconBmp = Bitmap.createScaledBitmap(inputBmp, icon_imgWidth, icon_imgHeight, true);
        canvas.drawBitmap(iconBmp, upperLeftX, upperLeftY, null);
        qrcode_bitmap = merge_bitmap;
    }

    /**
     * Copies every ARGB pixel into an array of width*height ints, then binarizes with
     * HybridBinarizer. MultiFormatReader tries its supported formats. Returns the Result's text,
     * or null for a null or empty bitmap or when no code is found.
     */
    private static String decodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(
                width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                rgbLuminanceSource));
        try {
            Result rawResult = new MultiFormatReader().decode(binaryBitmap);
            if (rawResult != null) {
                return rawResult.toString();
            }
        } catch (NotFoundException e) {
            INTLLog.e(e.getMessage());
        }
        return null;
    }

    /**
     * contentsLength is used as both the requested width and the requested height. The callback
     * gets null for null contents or encoder errors. Otherwise it gets the plain code, or the code
     * with an icon when a download succeeds.
     */
    public static void encodeAsBitmap(Context context, String contents, int contentsLength, INTLInnerCallback<Bitmap> callback) {
        INTLLog.i("contents=" + contents + ", dimension=" + contentsLength);
        if (contents == null) {
            callback.onNotify(null);
            return;
        }

        BitMatrix result = null;
        try {
            result = new MultiFormatWriter().encode(contents, QRCodeConfig.getDecodeBarcodeFormat(),
                    contentsLength, contentsLength, QRCodeConfig.getQRCodeConfigs());
        } catch (IllegalArgumentException iae) {
            INTLLog.e("generate QECode Failed!" + iae.getMessage());
            callback.onNotify(null);
            return;
        } catch (WriterException we) {
            INTLLog.e("generate QECode Failed!" + we.getMessage());
            callback.onNotify(null);
            return;
        }

        if (result == null) {
            callback.onNotify(null);
            return;
        }

        int width = result.getWidth();
        int height = result.getHeight();

        int[] pixels = new int[width * height];

        int positionMarkerColor = QRCodeConfig.getPositionMarkerColor();

        // The rectangle is {left, top, width, height} around the set modules, so it leaves out the
        // blank margin.
        int[] rec = result.getEnclosingRectangle();
        int upperLeft_x = rec[0];
        int upperLeft_y = rec[1];
        int result_width = rec[2];
        int result_height = rec[3];

        int upperLeft_x_end = upperLeft_x + result_width;
        int upperLeft_y_end = upperLeft_y + result_height;

        // With eyeSize left at 0, each marker test in the pixel loop needs x >= a && x < a, which
        // is never true. No pixel gets the marker colour then.
        int eyeSize = 0;
        int eyeMargin = 0;
        int widthMargin = 0;
        int heightMargin = 0;

        //自定义二维码的3个眼睛
        if (positionMarkerColor != 0xFF000000) {
            // Counts set pixels from the symbol's corner until the first unset one. This run is
            // the outer size of the corner position marker.
            for (int m = upperLeft_x; m < upperLeft_x_end; m++) {
                if (!result.get(upperLeft_y, m)) {
                    widthMargin = m - upperLeft_x;
                    break;
                }
            }

            // Counts consecutive lines whose first widthMargin pixels are all set. This gives the
            // thickness of the marker's outer ring.
            for (int m = upperLeft_y; m < upperLeft_y_end; m++) {
                boolean hasBreak = false;
                for (int n = upperLeft_x; n < (upperLeft_x + widthMargin); n++) {
                    if (!result.get(m, n)) {
                        hasBreak = true;
                        break;
                    }
                }
                if (hasBreak) {
                    break;
                } else {
                    heightMargin += 1;
                }
            }

            // Looks for colour changes inside the ring, and the first two changes found fix the
            // inner square. With 10 pixels per module and a 70-pixel marker, widthMargin is 70 and
            // heightMargin is 10. The changes come at offsets 19 and 49, giving eyeSize 30 and
            // eyeMargin 10.
            List<Integer> edges = new ArrayList<>();
            for (int m = upperLeft_y + heightMargin; m < upperLeft_y + widthMargin; m++) {
                for (int n = upperLeft_x + heightMargin; n < upperLeft_x + widthMargin - heightMargin * 2; n++) {
                    if (result.get(m, n) != result.get(m, n + 1)) {
                        edges.add(n);
                        if (edges.size() == 2) {
                            int leftPoint = edges.get(0);
                            int rightPoint = edges.get(1);
                            eyeSize = rightPoint - leftPoint;
                            eyeMargin = leftPoint - upperLeft_x - heightMargin + 1;
                        }
                    }
                }
            }
            INTLLog.d("borderWidth=" + heightMargin + ", borderSize=" + widthMargin + ", markerSize=" + eyeSize + ", marginBorderMarker=" + eyeMargin);
        }

        int onColor = QRCodeConfig.getOnColor();
        int offColor = QRCodeConfig.getOffColor();
        // Distance from the symbol's corner to the inner square. In the 10-pixel example this is
        // 10 + 10 = 20, so the square spans offsets 20 to 49.
        int lineMargin = eyeMargin + heightMargin;

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // The three clauses match the inner squares of the top-left, bottom-left and
                // top-right markers. Every pixel inside them gets the marker colour, whether set
                // or not. All other pixels take the on or off colour from the matrix.
                if ((x >= (upperLeft_x + lineMargin) &&
                        x < (upperLeft_x + lineMargin + eyeSize) &&
                        y >= (upperLeft_y + lineMargin) &&
                        y < (upperLeft_y + widthMargin - lineMargin)) ||
                        (x >= (upperLeft_x + lineMargin) &&
                                x < (upperLeft_x + lineMargin + eyeSize) &&
                                y >= (upperLeft_y + result_height - widthMargin + lineMargin) &&
                                y < (upperLeft_y + result_height - lineMargin)) ||
                        (x >= (upperLeft_x + result_width - widthMargin + lineMargin) &&
                                x < (upperLeft_x + result_width - lineMargin) &&
                                y >= (upperLeft_y + lineMargin) &&
                                y < (upperLeft_y + widthMargin - lineMargin))) {
                    pixels[offset + x] = positionMarkerColor;
                } else if (result.get(x, y)) {
                    pixels[offset + x] = onColor;
                } else {
                    pixels[offset + x] = offColor;
                }
            }
        }

        // ARGB_8888 keeps the alpha of the configured colours.
        final Bitmap code_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        code_bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (code_bitmap == null) {
            callback.onNotify(null);
            return;
        }
        String network_icon_url = QRCodeConfig.getIconNetworkUrl();
        // With an empty URL the callback runs synchronously with the plain code. Otherwise it runs
        // later from a Glide callback.
        if (!network_icon_url.isEmpty()) {
            INTLLog.d("begin download icon from network using glide.");
            Glide.with(context)
                    .asBitmap()
                    .load(network_icon_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL) //开启缓存
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Falls back to the code without an icon when Glide delivers no
                            // resource.
                            Bitmap out_bitmap = code_bitmap;
                            if (resource == null) {
                                INTLLog.e("GlideBitmap Bitmap download failed! resource is null.");
                            } else {
                                INTLLog.d("GlideBitmap Bitmap download successfully");
                                // qrcode_bitmap is shared by all requests. Holding the lock keeps
                                // the set, decorate and read steps of one callback from
                                // interleaving with another's.
                                synchronized (QRCodeUtil.class) {
                                    qrcode_bitmap = code_bitmap;
                                    addIcon(resource);
                                    out_bitmap = qrcode_bitmap;
                                }
                            }
                            callback.onNotify(out_bitmap);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            INTLLog.e("GlideBitmap icon bitmap download failed");
                            callback.onNotify(code_bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            INTLLog.w("GlideBitmap Glide clear cache");
                        }
                    });
        } else {
            callback.onNotify(code_bitmap);
        }
    }

    /**
     * Returns null for a null Uri or context, or when opening or reading the stream throws
     * IOException. Otherwise it returns the text found by the bitmap decoder above.
     */
    public static String decodeQRCode(Context context, Uri imageUri) {
        INTLLog.i("imageUri:" + imageUri);
        Bitmap bitmap = null;
        if (imageUri == null || context == null) {
            return null;
        }
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            // decodeStream returns null for data it cannot decode as an image. The private decode
            // then returns null.
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            INTLLog.e("Unable to open input stream from URI" + imageUri + e.getMessage());
            return null;
        }
        return decodeQRCode(bitmap);
    }
}
