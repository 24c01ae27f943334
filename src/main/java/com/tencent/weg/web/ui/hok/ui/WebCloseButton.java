/*
 * Implements a floating button that the user can drag within a computed rectangle and that snaps
 * to the nearer horizontal edge on release. dispatchTouchEvent turns raw touch deltas into changes
 * of the start and top margins through onPositionUpdate, which clamps them to mBounds. fixBounds
 * derives mBounds from the parent size, a 24 dp margin and, in landscape, the notch and navigation
 * bar. setBounds moves the button to the rectangle's bottom-left corner whenever the rectangle
 * changes. The button's layout params must be MarginLayoutParams, since every position change
 * casts to them.
 */
package com.tencent.weg.web.ui.hok.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.base.util.immersionbar.ImmersionBar;
import com.tencent.weg.web.game.bridge.R;

public class WebCloseButton extends LinearLayout {

    /**
     * Raw screen coordinates of the press, used to decide whether the gesture travelled far enough
     * to be a drag.
     */
    private int mDownX = 0;
    private int mDownY = 0;
    /**
     * Raw coordinates of the previous event, so each move applies only the change since then.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    private boolean mIsMove = false;
    /**
     * Cleared while the snap animation runs, so touches during it skip the drag logic and go to
     * normal dispatch.
     */
    private boolean mMovable = true;

    /**
     * Allowed margins in pixels: left and right bound the start margin, top and bottom bound the
     * top margin. While null, dragging is unclamped and release does not snap.
     */
    private Rect mBounds = null;

    public WebCloseButton(Context context) {
        super(context);
        init();
    }

    public WebCloseButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebCloseButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WebCloseButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.web_web_game_close_btn, this, true);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mMovable) {
            return super.dispatchTouchEvent(ev);
        }

        // Raw coordinates are needed because the view moves under the finger, so view-local
        // coordinates would shift with each margin change.
        int evX = (int) ev.getRawX();
        int evY = (int) ev.getRawY();

        switch (ev.getAction()) {//更新布局位置
            case MotionEvent.ACTION_DOWN: {
                mDownX = (int) ev.getRawX();
                mDownY = (int) ev.getRawY();
                mLastX = evX;
                mLastY = evY;
                mIsMove = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int deltaX = evX - mLastX;
                int deltaY = evY - mLastY;
                mLastX = evX;
                mLastY = evY;
                onPositionUpdate(deltaX, deltaY);

                // Measured from the press point, not per step: moving 15 px away and then back to
                // 5 px leaves mIsMove false, so the release still counts as a tap.
                mIsMove = (Math.abs(mLastX - mDownX) > 10) || (Math.abs(mLastY - mDownY) > 10);
                // Move events are consumed here and never reach the children or this view's own
                // touch handling.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A release after a drag snaps to an edge and is consumed; otherwise the touch is
                // treated as a tap.
                if (mIsMove) {
                    attach();
                    return true;
                }
                performClick();
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns early if the view is not in a window, because getParent would then be null. The work
     * is posted so it runs after the pending layout, when the parent and button sizes are known.
     */
    public void fixBounds() {
        if (!isAttachedToWindow()) {
            return;
        }
        final ViewGroup parent = (ViewGroup) getParent();
        post(() -> {
            final Activity activity = UIUtil.getActivityFromContext(getContext());
            if (activity == null) {
                return;
            }

            Rect bounds = new Rect();
            // The bottom and right values are the largest margins that keep the whole button 24 dp
            // inside the parent.
            int margin = UIUtil.dpToPx(24);
            bounds.top = margin;
            bounds.bottom = parent.getHeight() - margin - getHeight();

            if (ImmersionBar.isLandscape(getContext())) {
                boolean isLandscapeLeft = ImmersionBar.isLandscapeLeft(activity);
                boolean isNaviAtBottom = ImmersionBar.isNavigationAtBottom(activity);
                // The navigation bar is counted only when content is not fitted to system windows
                // and the bar sits at the side.
                int navBarHeight = 0;
                if (!ImmersionBar.isNavigationBarFitsSystemWindows()) {
                    if (!isNaviAtBottom) {
                        navBarHeight = ImmersionBar.getNavigationBarHeight(activity);
                    }
                }
                // Rotation decides which side gets the notch and which gets the navigation bar.
                // With a 72 px margin, parent width 2000, button width 100, a 120 px bar and
                // landscape-left, right = 2000 - 72 - 120 - 100 = 1708.
                if (isLandscapeLeft) {
                    bounds.left = margin + ImmersionBar.getNotchHeight(activity);
                    bounds.right = parent.getWidth() - margin - navBarHeight - getWidth();
                } else {
                    bounds.left = margin + navBarHeight;
                    bounds.right = parent.getWidth() - margin - getWidth();
                }
            } else {
                bounds.left = margin;
                bounds.right = parent.getWidth() - margin - getWidth();
            }

            setBounds(bounds);
        });
        requestLayout();
    }

    /**
     * Moves the button by pixel deltas and clamps the new margins into mBounds: with bounds left
     * 72, a start margin of 80 and deltaX -20, the result 60 is raised to 72.
     */
    public void onPositionUpdate(int deltaX, int deltaY) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        int originMarginLeft = params.getMarginStart();
        int originMarginTop = params.topMargin;
        int updateMarginLeft = originMarginLeft + deltaX;
        int updateMarginTop = originMarginTop + deltaY;

        if (mBounds != null) {
            if (updateMarginLeft < mBounds.left) {
                updateMarginLeft = mBounds.left;
            }
            if (updateMarginLeft > mBounds.right) {
                updateMarginLeft = mBounds.right;
            }

            if (updateMarginTop < mBounds.top) {
                updateMarginTop = mBounds.top;
            }
            if (updateMarginTop > mBounds.bottom) {
                updateMarginTop = mBounds.bottom;
            }
        }

        params.setMargins(updateMarginLeft, updateMarginTop, 0, 0);
        // Setting the params back is what applies the new margins and requests a layout.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        this.setLayoutParams(lp);
    }

    /**
     * Rect.equals compares coordinates, so recomputing identical bounds on a later layout change
     * does not reset a position the user dragged to.
     */
    public void setBounds(Rect bounds) {
        if (!bounds.equals(mBounds)) {
            mBounds = bounds;
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            params.setMargins(mBounds.left, mBounds.bottom, 0, 0);
            setLayoutParams(params);
        }
    }

    private void attach() {
        if (mBounds == null) {
            return;
        }
        final MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        int originMarginLeft = params.getMarginStart();
        int updateLeftStart = mBounds.left;
        // Compares against the midpoint of the bounds. With left 24 and right 1000 the midpoint is
        // 512, so margins above 512 snap right.
        boolean isCloseToRight = originMarginLeft > mBounds.centerX();
        if (isCloseToRight) {
            updateLeftStart = mBounds.right;
        }
        // Animates only the start margin, from where the finger left it to the chosen edge; the
        // top margin is kept.
        ValueAnimator animator = ValueAnimator.ofInt(originMarginLeft, updateLeftStart);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            Integer val = (Integer) animation.getAnimatedValue();
            params.setMargins(val, params.topMargin, params.rightMargin, params.bottomMargin);
            setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mMovable = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mMovable = true;
            }
        });
        animator.start();
    }
}
