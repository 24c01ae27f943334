/*
 * Draws an on/off toggle: a rounded track whose paint depends on the checked state, with a white
 * shadowed dot that slides between the two ends. Taps and setChecked both update mIsChecked,
 * notify the listener on a change and start a 200 ms ValueAnimator that moves mCurrentX. Each
 * animation frame invalidates the view, so onDraw repaints the track and the dot. onSizeChanged
 * sets the dot radius and puts the dot at the end for the current state, so the geometry needs a
 * measured size before anything animates.
 */
package com.tencent.weg.web.debug.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.util.UIUtil;

public class DebugSwitch extends View {
    /**
     * Inset between the dot and each end of the track: 2 dp converted to pixels.
     */
    private final float mGap;
    private Paint mCirclePaint;
    private Paint mBackgrondPaint;
    private float mCurrentX;
    private float mCircleRadius;
    private float mSlidePercent = 0;
    private boolean mIsChecked = false;
    private ValueAnimator mAnimator;
    private OnCheckedListener mOnCheckedListener;
    public interface OnCheckedListener{
        void onChecked(boolean isChecked);
    }
    public DebugSwitch(Context context) {
        super(context);
        mGap = UIUtil.dpToPx(2);
        init();
    }

    public DebugSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mGap = UIUtil.dpToPx(2);
        init();
    }

    public DebugSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGap = UIUtil.dpToPx(2);
        init();
    }

    private void drawBackground(Canvas canvas){
        if(mIsChecked){
            // The checked state paints through a vertical gradient shader. The unchecked branch
            // clears that shader first, because a shader left on the paint would override the flat
            // color.
            LinearGradient linearGradient = new LinearGradient(getMeasuredWidth()/2f, 0,
                    getMeasuredWidth()/2f, getMeasuredHeight(),
                    new int[]{Color.parseColor("#fdc05f"), Color.parseColor("#fdc05f")},
                    new float[]{0, 1}, Shader.TileMode.CLAMP);
            mBackgrondPaint.setShader(linearGradient);
        }else{
            mBackgrondPaint.setShader(null);
            mBackgrondPaint.setColor(Color.parseColor("#CCD3D5"));

        }
        canvas.drawRoundRect(new RectF(0, 0, 1.0f * getMeasuredWidth(), 1.0f * getMeasuredHeight()),
                getMeasuredHeight(), getMeasuredHeight(), mBackgrondPaint);
    }

    private void drawDot(Canvas canvas){
        // Until onSizeChanged has placed the dot, mCurrentX is still 0, so nothing is drawn.
        if(mCurrentX == 0){
            return;
        }

        float cy = getMeasuredHeight() / 2f;
        mCirclePaint.setShadowLayer(5, 0, 3, Color.GRAY);
        canvas.drawCircle(mCurrentX, cy, mCircleRadius, mCirclePaint);
    }

    private void init() {
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.WHITE);
        mBackgrondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setClickable(true);
        setFocusable(true);
        setOnClickListener(v -> {
            // Taps are ignored while the slide is running, so a new toggle cannot start until the
            // previous 200 ms animation ends.
            if(mAnimator == null){
                setChecked(!mIsChecked);
            }else if(!mAnimator.isRunning()){
                setChecked(!mIsChecked);
            }
        });
    }

    private void performCheckAnimation(){
        // Cancelling first keeps two animators from writing mCurrentX at once. Starting from the
        // current x lets a reversal continue from wherever the dot is.
        if(mAnimator != null){
            mAnimator.cancel();
        }
        final float startX = mCurrentX;
        // endX depends on mIsChecked, which setChecked assigns before calling here. For example,
        // with a width of 50 px, mGap of 4 px and mCircleRadius of 10 px, checked ends at 36 and
        // unchecked at 14.
        float endX = mIsChecked ? getMeasuredWidth() - mGap - mCircleRadius : mGap + mCircleRadius;
        mAnimator = ValueAnimator.ofFloat(startX, endX);
        mAnimator.addUpdateListener(animation -> {
            mCurrentX = (float) animation.getAnimatedValue();
            mSlidePercent = animation.getCurrentPlayTime() * 1.0f / animation.getDuration();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBackgrondPaint.setAlpha(255);
            }
        });
        mAnimator.setDuration(200);
        mAnimator.start();
    }

    public boolean getIsChecked(){
        return mIsChecked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawDot(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The dot fills the height minus 4 dp, leaving 2 dp above and below. For example, h = 28
        // px with 4 dp = 8 px gives a radius of 10.
        mCircleRadius = (h - UIUtil.dpToPx(4)) / 2f;
        mCurrentX = mIsChecked ? (getMeasuredWidth() - mGap - mCircleRadius) : (mGap + mCircleRadius);
    }

    public void setChecked(boolean isChecked){
        Runnable checkRunnable = () -> {
            mSlidePercent = isChecked ? 1 : 0;
            // The listener fires only on a real change.
            boolean diffChecked = isChecked != mIsChecked;
            mIsChecked = isChecked;
            if(mOnCheckedListener != null && diffChecked){
                mOnCheckedListener.onChecked(isChecked);
            }
            // This runs after mIsChecked is assigned, because performCheckAnimation reads it to
            // pick the end position.
            performCheckAnimation();
        };
        // The width is 0 before the first measure, so the runnable is posted. Once measured,
        // it runs now.
        if(getMeasuredWidth() != 0){
            checkRunnable.run();
        }else{
            post(checkRunnable);
        }
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        mOnCheckedListener = onCheckedListener;
    }
}
