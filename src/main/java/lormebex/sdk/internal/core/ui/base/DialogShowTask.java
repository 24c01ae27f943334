package lormebex.sdk.internal.core.ui.base;

/**
 * Runs after a dialog's show task: tells the dialog it is shown, when it is still up.
 */
public final class DialogShowTask implements Runnable {
    public final BaseDialog dialog;
    public final boolean notifyShown;

    public DialogShowTask(BaseDialog dialog, boolean notifyShown) {
        this.dialog = dialog;
        this.notifyShown = notifyShown;
    }

    @Override
    public void run() {
        if (notifyShown && !dialog.dismissed) {
            dialog.onShown();
        }
    }
}
