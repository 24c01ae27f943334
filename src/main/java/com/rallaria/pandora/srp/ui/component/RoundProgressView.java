/*
 * Draws a white quarter ring whose start angle comes from uptime, so the arc spins while the view
 * is shown.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinning ring shown while a recording is encoded.
 */
public class RoundProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Uptime divided by 3 moves the arc one degree every 3 ms, a full turn every 1080 ms.
        canvas.drawArc(bounds, (SystemClock.uptimeMillis() / 3) % 360, 90, false, paint);
        // Schedules the next frame only while visible; once hidden the loop stops until the view
        // is drawn again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
