/*
 * A floating debug ball shows the SDK version and, when tapped, opens a debug panel for its web
 * view. dispatchTouchEvent turns drags into left and top margin changes through onPositionUpdate,
 * clamped to mBounds, and after a drag attach() animates the ball to the nearer horizontal edge.
 * The bounds come from a global layout listener that fixBounds registers on the parent, posted
 * from onAttachedToWindow. onDetachedFromWindow removes it. mMovable is shared by setDraggable and
 * the snap animation, which clears it while running.
 */
package com.tencent.weg.web.debug;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.debug.panel.WebDebugPanelActivity;
import com.tencent.weg.web.debug.panel.WebMultiDebugPanelActivity;
import com.tencent.weg.web.game.bridge.R;

public class DebugFloatBallView extends FrameLayout {
    private final View root;

    /**
     * Raw screen coordinates of the press, used only to tell a drag from a tap.
     */
    private int mDownX = 0;
    private int mDownY = 0;
    /**
     * Coordinates of the previous touch event, so each move applies only the delta since then.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * Recomputed on every move from the distance to the press point, so dragging away and back
     * within 10 px still counts as a tap.
     */
    private boolean mIsMove = false;

    // whether the ball can be dragged
    private boolean mMovable = true;
    /**
     * Allowed range for the ball's left and top margins, not the ball's rectangle. It stays null
     * until the first layout pass, and until then nothing is clamped and attach() does nothing.
     */
    private Rect mBounds = null;

    /**
     * Does nothing until mBounds is set. Snaps by comparing the margin with the bounds' midpoint.
     * Example: bounds 48..912, midpoint 480; margin 500 > 480, so it goes to
     * 912.
     */
    private void attach() {
        if (mBounds == null) {
            return;
        }
        // animate the horizontal position to the nearer side of the bounds
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        final int oldPosition = layoutParams.getMarginStart();
        final int start = mBounds.left;
        // A margin exactly at the midpoint snaps to the left edge.
        final int position = (oldPosition > start + mBounds.width() / 2) ? mBounds.right : start;

        final ValueAnimator animator = ValueAnimator.ofInt(oldPosition, position);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            layoutParams.setMargins((int) animation.getAnimatedValue(), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            setLayoutParams(layoutParams);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Dragging is re-enabled only once the snap finishes, so touches during the
                // animation go to normal dispatch.
                mMovable = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mMovable = false;
            }
        });
        animator.start();
    }

    private void init() {
        TextView tvVersion = root.findViewById(R.id.tv_version);
        // The label shows the SDK version code from the config service.
        tvVersion.setText(WebServiceManager.get(WebConfigService.class).getSdkVersionCode());
        root.setOnClickListener((view) -> {
            // Taps do nothing until a web view is set. The one-argument constructor never sets one
            // and never calls init, so it has no click listener at all.
            if (mWebView != null) {
                Activity activity = UIUtil.getActivityFromContext(getContext());
                if (activity != null) {
                    Intent intent;
                    // The process name is compared with the package name to choose between the
                    // single-process and multi-process panel activities.
                    if (AppUtil.getProcessName().equals(getContext().getPackageName())) {
                        //主进程
                        intent = new Intent(getContext(), WebDebugPanelActivity.class);
                    } else {
                        //非主进程
                        intent = new Intent(getContext(), WebMultiDebugPanelActivity.class);
                    }
                    // The panel receives the web view's start-params id under the extra "web_id".
                    intent.putExtra("web_id", mWebView.getStartParams().getId());
                    activity.startActivity(intent);
                }
            }
        });
    }

    private void setBounds(@NonNull Rect bounds) {
        // The listener fires on every layout pass. Skipping equal bounds keeps the ball from being
        // reset to the corner each time.
        if (!bounds.equals(mBounds)) {
            mBounds = bounds;

            ViewGroup parent = (ViewGroup) getParent();
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // On new bounds, such as after a size change, the ball jumps to the bottom-right
            // corner of the range and any dragged position is dropped.
            layoutParams.setMargins(bounds.right, bounds.bottom, 0, 0);
            setLayoutParams(layoutParams);
        }
    }

    public DebugFloatBallView(@NonNull Context context, IWebView webView) {
        super(context);
        root = LayoutInflater.from(getContext()).inflate(R.layout.weg_web_layout_debug_float_ball, this);
        mWebView = webView;
        init();
    }

    public DebugFloatBallView(@NonNull Context context) {
        super(context);
        root = LayoutInflater.from(getContext()).inflate(R.layout.weg_web_layout_debug_float_ball, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When dragging is off, events dispatch normally, so the ball still works as a button.
        if (!mMovable) {
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            // The press is not consumed. It falls through to normal dispatch so a later tap can
            // still register as a click.
            case MotionEvent.ACTION_DOWN: {
                mDownX = (int) ev.getRawX();
                mDownY = (int) ev.getRawY();

                mLastX = (int) ev.getRawX();
                mLastY = (int) ev.getRawY();
                mIsMove = false;
            }
            break;
            // Moves are always consumed, so children never see them.
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) ev.getRawX() - mLastX;
                int dy = (int) ev.getRawY() - mLastY;

                mLastX = (int) ev.getRawX();
                mLastY = (int) ev.getRawY();

                onPositionUpdate(dx, dy);

                // Example: press at (100, 200), pointer now at (105, 212); dy is 12 > 10, so this
                // is a drag.
                mIsMove = (Math.abs(mLastX - mDownX) > 10) || (Math.abs(mLastY - mDownY) > 10);
                return true;
            }
            // An up event without a drag falls through to normal dispatch so the click fires.
            // After a drag it is consumed and the ball snaps instead.
            case MotionEvent.ACTION_UP: {
                if (mIsMove) {
                    // animate to nearest side
                    attach();
                    return true;
                }
            }
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void fixBounds() {
        // Does nothing before attachment or without a parent, since the listener lives on the
        // parent's tree observer.
        if (!isAttachedToWindow()) return;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        // Removing before adding keeps repeated calls from registering the listener twice.
        parent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        parent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted, so registration runs after this attach callback returns.
        post(this::fixBounds);
    }

    @Override
    public void onDetachedFromWindow() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
        super.onDetachedFromWindow();
    }

    public void onPositionUpdate(int dx, int dy) {
        // start moving
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int oldX = layoutParams.getMarginStart();
        int oldY = layoutParams.topMargin;

        // Example with bounds 48..912 horizontally: old margin 900 plus dx 30 gives 930, which is
        // clamped to 912.
        int newX = oldX + dx;
        int newY = oldY + dy;

        if (mBounds != null) {
            if (newX < mBounds.left) newX = mBounds.left;
            if (newX > mBounds.right) newX = mBounds.right;

            if (newY < mBounds.top) newY = mBounds.top;
            if (newY > mBounds.bottom) newY = mBounds.bottom;
        }

        // Position is carried entirely by the left and top margins; right and bottom are zeroed.
        layoutParams.setMargins(newX, newY, 0, 0);
        setLayoutParams(layoutParams);
    }

    private IWebView mWebView;

    /**
     * Computes the margin range that keeps the whole ball inside the parent with a 16 dp gap,
     * clear of the navigation bar or system insets, and passes it to setBounds.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener listener = () -> {

        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }

        Activity activity = UIUtil.getActivityFromContext(getContext());
        if (activity == null) {
            return;
        }

        Rect rect = new Rect();
        int margin = UIUtil.dpToPx(16);
        int insetLeft = 0;
        int insetBottom = 0;
        int insetRight = 0;
        // Below API R, system window insets are read, but only from API M onward, where
        // getRootWindowInsets exists. From R onward, only navigation-bar insets count. Below M, no
        // insets apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets windowInsets = getRootWindowInsets();
                if (windowInsets != null) {
                    insetLeft = windowInsets.getSystemWindowInsetLeft();
                    insetRight = windowInsets.getSystemWindowInsetRight();
                    insetBottom = windowInsets.getSystemWindowInsetBottom();
                }
            }
        } else {
            WindowInsets windowInsets = getRootWindowInsets();
            if (windowInsets != null) {
                Insets insets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
                insetLeft = insets.left;
                insetRight = insets.right;
                insetBottom = insets.bottom;
            }
        }
        // Example: parent 1080x1920, ball 120x120, margin 48, bottom inset 126, no side insets.
        // This gives top 48, bottom 1920-48-120-126 = 1626, left 48 and right 1080-48-120 = 912.
        // Top insets are not subtracted.
        rect.top = margin;
        rect.bottom = parent.getHeight() - margin - this.getHeight() - insetBottom;
        rect.left = margin + insetLeft;
        rect.right = parent.getWidth() - margin - this.getWidth() - insetRight;
        setBounds(rect);
    };

    /**
     * False makes dispatchTouchEvent fall back to normal dispatch, leaving the ball tap-only.
     */
    public void setDraggable(boolean draggable) {
        mMovable = draggable;
    }

}
