package com.fenvitix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.zxing.ResultPoint;
import com.fenvitix.qrcode.R;
import com.fenvitix.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/*
  This view is drawn over the camera preview: a translucent mask around the scanning frame, rounded corners and a hint text below it
 */
public final class INTLQRScannerView extends View {

    /**
     * Raw pixels, unlike CORNER_LENGTH, which is converted from dp.
     */
    private static final int CORNER_WIDTH = 15;   // corner thickness
    /**
     * Not static because dp2px needs the view's context for the screen density.
     */
    private final int CORNER_LENGTH = dp2px(20);   // corner length
    private static final float CORNER_RADIUS = 50f;   // corner radius
    private static final int ALPHA_OPACITY = 160;   // opacity
    private static final int TEXT_SIZE = 14;  // size of the text at the bottom of the scanner area
    private static final int LASER_LINE_WIDTH = 6;   // Width of the scanning laser
    private static final int LASER_LINE_PADDING = 5;   // Vertical offset of the scanning laser from the top and bottom of the scanning box.
    private static final int TEXT_PADDING_TOP = 24; // Vertical space between text and scanning area
    private static final long ANIMATION_DELAY = 80L; // delay in ms before the frame area is redrawn
    private static final int LASER_SPEED_DISTANCE = 5;  // the speed of the laser's vertical movement
    /**
     * Static, so the laser start is taken from the first frame drawn by any instance in the
     * process, not once per view.
     */
    private static boolean isFirstDraw;  // whether the first draw has already happened
    private static final int MAX_RESULT_POINTS = 20;  // the maximum number of possible result points
    private static final float POINT_SIZE = 6.0f; // the size of points that may appear in the scanning process.

    // record the vertical coordinates of the top and bottom edges of the laser during scanning.
    private static int slideTop;
    private static int slideBottom;
    // painter
    private final Paint paint;

    private final int cornerColor;
    private static int laserColor;
    private final int resultPointColor;
    private final int maskColor;
    private final int resultColor;
    private final int textColor;

    private Bitmap resultBitmap;
    private List<ResultPoint> possibleResultPoints;   // possible result points of the current scanning process
    private List<ResultPoint> lastPossibleResultPoints;  // possible points in the last scanning process
    private CameraManager cameraManager;  // the manager of the camera, for the top-level management of the camera.

    public INTLQRScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize the paint class
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Get color resources
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.intl_qrcode_scanner_mask_view);
        resultColor = resources.getColor(R.color.intl_qrcode_scanner_result_view);
        laserColor = resources.getColor(R.color.intl_qrcode_scanner_laser_line);
        cornerColor = resources.getColor(R.color.intl_qrcode_scanner_corner_line);
        resultPointColor = resources.getColor(R.color.intl_qrcode_scanner_possible_result_points);
        textColor = resources.getColor(R.color.intl_qrcode_scanner_text);
        // initialize
        possibleResultPoints = new ArrayList<>(5);
        lastPossibleResultPoints = null;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        // Synchronize when adding to ensure that only one thread can read or write the points collection at a time
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Example: adding the 21st point gives size 21, so indices 0 to 10 are cleared and the
            // last 10 remain.
            if (size > MAX_RESULT_POINTS) {
                // 超过上限时只保留最近的10个点
                points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * While a bitmap is set, onDraw uses resultColor for the mask and stops queuing redraws.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    public void drawViewfinder() {
        Bitmap resultBitmap = this.resultBitmap;
        // The field is cleared before recycling, so a later onDraw sees null rather than a
        // recycled bitmap.
        this.resultBitmap = null;
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        // This method calls this' OnDraw()
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Until a camera manager is set and both framing rects exist, nothing is drawn, not even
        // the mask.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        if (null == frame || null == previewFrame) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four rects cover everything outside the frame. The +1 keeps the frame's right column
        // and bottom row unmasked, treating right and bottom as inside the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // Each draw in the else branch queues another after ANIMATION_DELAY, limited to the frame
        // rect. Only the frame area animates, and the loop runs until a result bitmap is set.
        if (this.resultBitmap != null) {
            // 中心直接画出这一帧图片
            paint.setAlpha(ALPHA_OPACITY);
            canvas.drawBitmap(this.resultBitmap, frame.left, frame.top, paint);
        } else {
            if (!isFirstDraw) {
                isFirstDraw = true;
                slideTop = frame.top;
                slideBottom = frame.bottom;
            }
            paint.setColor(laserColor);
            paint.setAlpha(ALPHA_OPACITY);

            // move the laser position down, back to the top once it reaches the bottom of the scanning box
            slideTop += LASER_SPEED_DISTANCE;
            // 5 px per draw at an 80 ms delay is about 62 px per second. The laser wraps back to
            // frame.top once it reaches the bottom edge.
            if (slideTop >= frame.bottom) {
                slideTop = frame.top;
            }
            canvas.drawRect(frame.left + LASER_LINE_PADDING, slideTop - LASER_LINE_WIDTH / 2, frame.right - LASER_LINE_PADDING, slideTop + LASER_LINE_WIDTH / 2, paint);

            // Draw rounded corners
            paint.setColor(cornerColor);
            // upper left corner
            canvas.drawRoundRect(new RectF(frame.left, frame.top, frame.left + CORNER_LENGTH, frame.top + CORNER_WIDTH), CORNER_RADIUS, CORNER_RADIUS, paint);
            // Each corner is two bars, CORNER_LENGTH long and CORNER_WIDTH thick, one horizontal
            // and one vertical, meeting at the frame corner.
            canvas.drawRoundRect(new RectF(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + CORNER_LENGTH), CORNER_RADIUS, CORNER_RADIUS, paint);
            // upper right corner
            canvas.drawRoundRect(new RectF(frame.right - CORNER_LENGTH, frame.top, frame.right, frame.top + CORNER_WIDTH), CORNER_RADIUS, CORNER_RADIUS, paint);
            canvas.drawRoundRect(new RectF(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + CORNER_LENGTH), CORNER_RADIUS, CORNER_RADIUS, paint);
            // lower left corner
            canvas.drawRoundRect(new RectF(frame.left, frame.bottom - CORNER_WIDTH, frame.left + CORNER_LENGTH, frame.bottom), CORNER_RADIUS, CORNER_RADIUS, paint);
            canvas.drawRoundRect(new RectF(frame.left, frame.bottom - CORNER_LENGTH, frame.left + CORNER_WIDTH, frame.bottom), CORNER_RADIUS, CORNER_RADIUS, paint);
            // lower right corner
            canvas.drawRoundRect(new RectF(frame.right - CORNER_LENGTH, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom), CORNER_RADIUS, CORNER_RADIUS, paint);
            canvas.drawRoundRect(new RectF(frame.right - CORNER_WIDTH, frame.bottom - CORNER_LENGTH, frame.right, frame.bottom), CORNER_RADIUS, CORNER_RADIUS, paint);

            // 画scanner下方的提示字
            String sScanText = getResources().getString(R.string.intl_qrcode_scan_title);
            paint.setColor(textColor);
            paint.setTextSize(dp2px(TEXT_SIZE));
            paint.setAlpha(ALPHA_OPACITY); // alpha
            // Typeface.create returns a default family when no font named "Lato" is available.
            paint.setTypeface(Typeface.create("Lato", Typeface.BOLD)); // Font
            // Measure the width of the whole text to center it under the scanning box
            float textWidth = paint.measureText(sScanText);
            // Centers the text on the frame: a frame from 100 to 500 with 120 px of text gives
            // startX 240. startY is the baseline, so the glyphs sit above it.
            float startX = (frame.left + frame.right) / 2.0f - textWidth / 2.0f;
            float startY = frame.bottom + dp2px(TEXT_PADDING_TOP);
            canvas.drawText(sScanText, startX, startY, paint);

            // re-draw
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Rounds to the nearest pixel. 20 dp at density 2.75 is 55.5, which casts to 55, and 24 dp at
     * density 3.0 gives 72.
     */
    private int dp2px(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
