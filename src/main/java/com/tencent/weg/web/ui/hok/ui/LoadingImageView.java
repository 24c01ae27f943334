/*
 * Draws a loading indicator that is either an animated Movie decoded from a raw resource or, on
 * one API level, a static drawable. init picks one source at construction and records the start
 * time, and onDraw draws whichever field is non-null. The animated path keeps running by
 * invalidating at the end of each draw, so frames come from wall-clock time rather than from a
 * frame count.
 */
package com.tencent.weg.web.ui.hok.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.game.bridge.R;

public class LoadingImageView extends View {
    private static final String TAG = "LoadingImageView";
    private Movie movie;
    private long startTime;
    private Drawable mLoadingDrawable;

    public LoadingImageView(Context context) {
        super(context);
        init();
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Any failure while loading is logged and swallowed, which leaves both fields null so onDraw
     * draws nothing.
     */
    private void init() {
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {//Android 5.1 使用静态 drawable
                mLoadingDrawable = getContext().getDrawable(R.drawable.weg_web_loading);
            } else {//正常显示动图
                InputStream in = getResources().openRawResource(R.raw.weg_web_loading);
                try {
                    movie = Movie.decodeStream(in);
                } finally {
                    // Closing in finally releases the raw stream even when decoding throws, and
                    // the outer catch still receives that exception.
                    in.close();
                }
            }
            startTime = System.currentTimeMillis();
            invalidate();
        } catch (Throwable e) {
            WebLog.e(TAG, "decode gif failed");
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            long now = System.currentTimeMillis();
            // Milliseconds since init, wrapped by the movie's duration so playback loops: 2500 ms
            // into a 1000 ms movie shows the frame at 500 ms.
            int currentTime = (int) (now - startTime);
            movie.setTime(currentTime % movie.duration());

            int width = movie.width();
            int height = movie.height();

            // Fits the whole movie inside the view and keeps its aspect ratio: a 100x50 movie in a
            // 300x300 view scales by min(3, 6) = 3 and becomes 300x150.
            float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);

            // Centres the scaled movie; in that example the offsets are (300 - 300) / 2 = 0 and
            // (300 - 150) / 2 = 75.
            int middleX = (getWidth() - (int) (width * scale)) / 2;
            int middleY = (getHeight() - (int) (height * scale)) / 2;

            canvas.save();
            canvas.translate(middleX, middleY);
            canvas.scale(scale, scale);

            movie.draw(canvas, 0, 0);
            canvas.restore();

            // Requests the next frame at once, so the movie redraws continuously.
            invalidate();
        }
        if (null != mLoadingDrawable) {
            // The static drawable is stretched to the full measured size, with no aspect fitting.
            mLoadingDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            mLoadingDrawable.draw(canvas);

        }
    }

}
