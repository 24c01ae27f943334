/*
 * Makes the web view a vertical child in AndroidX nested scrolling, so a scrolling parent can
 * consume drag distance before and after the page scrolls. onTouchEvent drives the protocol: DOWN
 * starts a nested scroll, and each MOVE offers the drag to the parent first, then reports what the
 * page could and could not take. UP, CANCEL and pointer changes stop the nested scroll. The
 * NestedScrollingChild3 methods delegate to one NestedScrollingChildHelper created in init, which
 * every constructor calls.
 */
package com.tencent.weg.web.base.webview.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class AndroidNestedScrollWebView extends AndroidWebView.WebViewWrapper implements NestedScrollingChild3 {

    private NestedScrollingChildHelper mChildHelper;

    /**
     * Y of the previous touch event, corrected by how far the parent moved this view, so that the
     * next MOVE delta measures finger motion only.
     */
    private int mLastMotionY = 0;

    /**
     * Out-parameter for the helper: index 1 receives how far the parent moved this view on screen
     * during the last dispatch.
     */
    private final int[] mScrollOffset = new int[2];
    /**
     * Out-parameter for dispatchNestedPreScroll: index 1 receives how much of the vertical delta
     * the parent consumed.
     */
    private final int[] mScrollConsumed = new int[2];
    /**
     * Total on-screen shift of this view caused by the parent since the last DOWN; it is added
     * onto each event copy.
     */
    private int mNestedYOffset = 0;

    public AndroidNestedScrollWebView(Context context) {
        super(context);
        init();
    }

    public AndroidNestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AndroidNestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all constructors: creates the helper before enabling nested scrolling through it,
     * and turns off overscroll.
     */
    private void init() {
        mChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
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
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type, @NonNull int[] consumed) {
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
        boolean returnValue = false;

        // A copy is made so the offsets for the parent's movement don't change the caller's event.
        // It is recycled on every path.
        MotionEvent copiedEvent = MotionEvent.obtain(event);
        final int action = event.getActionMasked();

        // A new gesture starts with no parent shift.
        if (action == MotionEvent.ACTION_DOWN) {
            mNestedYOffset = 0;
        }

        final int y = (int) event.getY();

        // Shifts the copy by how far the parent has moved this view during the gesture. MOVE, UP
        // and CANCEL are passed on with this shift.
        copiedEvent.offsetLocation(0, mNestedYOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN -> {
                mLastMotionY = y;

                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

                // DOWN is passed as the original event, because no shift exists yet.
                returnValue = super.onTouchEvent(event);
            }

            // startNestedScroll is called only on DOWN, so after a stop here, later MOVE events of
            // the same gesture find no nested parent and both dispatches return false.
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                stopNestedScroll();

                returnValue = super.onTouchEvent(copiedEvent);
            }

            case MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up. For example, a last Y of 500 and a current Y
                // of 470 give a deltaY of 30.
                int deltaY = mLastMotionY - y;

                // The parent gets the first claim on the delta, and whatever it consumes is
                // removed. For example, deltaY 30 with the parent consuming 20 and moving the view
                // by -20 leaves deltaY 10 and a running offset of -20.
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1];
                    copiedEvent.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }

                // Removing the view shift keeps the next delta relative to the finger rather than
                // to the moved view; for example, y 470 with an offset of -20 stores 490.
                mLastMotionY = y - mScrollOffset[1];

                final int oldY = getScrollY();

                // Clamps only at the top, and the remainder is reported as unconsumed. For
                // example, scrollY 5 with deltaY -10 gives newScrollY 0, scrolledDeltaY -5 and an
                // unconsumed -5. The web view itself scrolls later in super.onTouchEvent.
                final int newScrollY = Math.max(0, oldY + deltaY);

                final int scrolledDeltaY = newScrollY - oldY;

                // The parent may scroll by the unconsumed part; any further view shift is folded
                // into the last Y, the copy and the running offset, as in the pre-scroll step.
                if (dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY - scrolledDeltaY, mScrollOffset)) {
                    mLastMotionY = mLastMotionY - mScrollOffset[1];
                    copiedEvent.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }

                returnValue = super.onTouchEvent(copiedEvent);

                copiedEvent.recycle();

                return returnValue;
            }
        }

        // Reached by DOWN, by the stop cases and by any unlisted action; unlisted actions are
        // never passed to super and return false.
        copiedEvent.recycle();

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

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return mChildHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll(int type) {
        mChildHelper.stopNestedScroll(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }
}
