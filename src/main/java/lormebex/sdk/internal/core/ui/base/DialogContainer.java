package lormebex.sdk.internal.core.ui.base;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The root view of a dialog's window; passes key presses to the dialog.
 */
public class DialogContainer extends FrameLayout {
    public final BaseDialog dialog;

    public DialogContainer(Context context, BaseDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && dialog.onKeyDown(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
