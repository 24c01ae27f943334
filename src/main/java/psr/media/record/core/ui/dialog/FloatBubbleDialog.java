/*
 * Builds the bubble's content as a single red-dot image and keeps its visibility in step. The
 * static bubbleRedDot gives the starting state when the content is built. Later changes arrive as
 * messages to a handler on the main thread.
 */
package psr.media.record.core.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import app.psr.util.PsrUtils;
import lormebex.sdk.internal.core.ui.base.BaseFloatDialog;

/**
 * The float button's small bubble form: a red dot that message 1 (obj Boolean) shows or hides.
 */
public class FloatBubbleDialog extends BaseFloatDialog {
    public static boolean bubbleRedDot;
    public ImageView redDot;

    /**
     * Bound to the main looper, so a message sent from any thread changes the view on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives before buildContent has run finds redDot null and is dropped;
            // an obj that is not a Boolean makes the cast throw.
            if (msg.what == 1 && redDot != null) {
                redDot.setVisibility((Boolean) msg.obj ? View.VISIBLE : View.GONE);
            }
        }
    };

    public FloatBubbleDialog(Context context) {
        super(context);
    }

    @Override
    public void buildContent() {
        redDot = new ImageView(context);
        redDot.setImageResource(PsrUtils.getDrawableResId(context, "psr_reddot_bg"));
        redDot.setVisibility(bubbleRedDot ? View.VISIBLE : View.GONE);
        // Clearing the container first leaves exactly one dot if buildContent runs again.
        container.removeAllViews();
        container.addView(redDot);
    }
}
