/*
 * A TextureView that measures itself to cover all the space its parent offers at a fixed
 * width-to-height ratio, overflowing one side rather than leaving gaps; when a ratio side or an
 * offered size is zero it measures the default way.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class RatioTextureView extends TextureView {

    private static final String TAG = "RatioTextureView";
    private int widthRatio = 1920;
    private int heightRatio = 822;

    public RatioTextureView(Context context) {
        this(context, null);
    }

    public RatioTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both ratio fields stay at their initial values within this class, so this guard only
        // protects the divisions below.
        if (widthRatio == 0 || heightRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int receivedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int receivedHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Sizes come from the specs whatever their mode, so an unspecified spec with size 0 falls
        // back to default measuring.
        if (receivedWidth == 0 || receivedHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int measuredHeight = receivedHeight;
        int measuredWidth = receivedWidth;

        // Grow one side so the view covers the given space at the fixed ratio
        if (receivedWidth < receivedHeight * ((float) widthRatio / heightRatio)) {
            // Offered 1080x1920: 1080 < 1920 * (1920 / 822) ≈ 4484.7, so the width grows to 4484
            // and the height stays 1920.
            measuredWidth = (int) (receivedHeight * ((float) widthRatio / heightRatio));
        } else {
            // Offered 2400x900: 900 * 2.336 ≈ 2102 is not above 2400, so the height grows to 2400
            // * 822 / 1920 = 1027.
            measuredHeight = (int) (receivedWidth / ((float) widthRatio / heightRatio));
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
