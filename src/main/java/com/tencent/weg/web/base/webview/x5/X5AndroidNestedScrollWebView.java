/*
 * Makes the X5 web view wrapper a nested-scrolling child so that a scrolling parent can take part
 * of a vertical drag. Every NestedScrollingChild3 method forwards to one
 * NestedScrollingChildHelper, which each constructor creates through init before anything else
 * uses it. onTouchEvent starts a nested scroll on down, offers each move to the parent before and
 * after the page scroll, and stops it on up, cancel or a pointer change. The fields carry the
 * finger position and the accumulated window shift from one touch event to the next within a
 * gesture.
 */
package com.tencent.weg.web.base.webview.x5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class X5AndroidNestedScrollWebView extends X5WebView.WebViewWrapper implements NestedScrollingChild3 {

    /**
     * Y of the previous touch event, corrected by any window shift from the parent, used to
     * compute each move's delta.
     */
    private int mLastMotionY = 0;
    // NestedScrollingChildHelper
    private NestedScrollingChildHelper mChildHelper;
    /**
     * Filled by the helper with how far this view moved in the window during a dispatch; index 1
     * is the vertical shift.
     */
    private final int[] mScrollOffset = new int[2];
    /**
     * Filled by the helper with how much of the offered delta the parent consumed; index 1 is
     * vertical.
     */
    private final int[] mScrollConsumed = new int[2];
    /**
     * Total vertical window shift since the last ACTION_DOWN, added to the copied event so the web
     * view sees coordinates consistent with where the view now sits.
     */
    private int mNestedYOffset = 0;

    public X5AndroidNestedScrollWebView(@NonNull Context context) {

        super(context);
        init();
    }

    public X5AndroidNestedScrollWebView(@NonNull Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public X5AndroidNestedScrollWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mChildHelper = new NestedScrollingChildHelper(this);
        // Must follow creation of mChildHelper, because setNestedScrollingEnabled forwards to it
        // and would fail on null.
        setNestedScrollingEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {

        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {

        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {

        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                     @Nullable int[] offsetInWindow, int type, @NonNull int[] consumed) {

        mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {

        return mChildHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean isNestedScrollingEnabled() {

        return mChildHelper.isNestedScrollingEnabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A copy is made so the offsets for the parent's movement don't change the caller's event.
        // It is recycled once the switch is done.
        MotionEvent trackedEvent = MotionEvent.obtain(event);
        int action = event.getActionMasked();

        boolean returnValue = false;
        if (action == MotionEvent.ACTION_DOWN) {

            // A new gesture starts with no accumulated shift, so offsets from the previous gesture
            // don't leak into it.
            mNestedYOffset = 0;
        }

        // Read from the original event, not the shifted copy, so the delta reflects real finger
        // travel.
        int y = (int) event.getY();
        trackedEvent.offsetLocation(0, mNestedYOffset);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;

                // start NestedScroll
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(event);

                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, meaning the content should scroll down; for
                // example a previous Y of 500 and a current Y of 480 gives 20.
                int deltaY = mLastMotionY - y;

                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {

                    // The parent's share is removed first; if it consumed 8 of the 20, the page is
                    // left with 12.
                    deltaY -= mScrollConsumed[1];
                    trackedEvent.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }

                // recalculate the deltaY
                mLastMotionY = y - mScrollOffset[1];

                int oldY = getScrollY();
                // Scroll position is clamped at the top only; for example oldY 5 and deltaY -12
                // give newScrollY 0, dyConsumed -5 and dyUnconsumed -7, and the -7 is offered to
                // the parent.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;

                // NestedScroll
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, mScrollOffset)) {

                    // If the parent moved the view after the page scrolled, the reference Y and
                    // the accumulated shift are corrected again.
                    mLastMotionY -= mScrollOffset[1];
                    trackedEvent.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }
                returnValue = super.onTouchEvent(trackedEvent);

                break;
            // A second finger going down or up also ends the nested scroll, as do cancel and up;
            // actions not listed reach neither super nor the helper and return false.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Finished Nested Scroll
                stopNestedScroll();
                returnValue = super.onTouchEvent(trackedEvent);

                break;
        }
        trackedEvent.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {

        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {

        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {

        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {

        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {

        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {

        return mChildHelper.hasNestedScrollingParent();
    }

    /**
     * Typed variants forward the nested-scroll type, such as ViewCompat.TYPE_TOUCH or
     * TYPE_NON_TOUCH, to the helper; onTouchEvent itself uses only the untyped overloads.
     */
    public boolean startNestedScroll(int axes, int type) {

        return mChildHelper.startNestedScroll(axes, type);
    }

    public void stopNestedScroll(int type) {

        mChildHelper.stopNestedScroll(type);
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        @Nullable int[] offsetInWindow, int type) {

        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }
}
