/*
 * Runnable that calls the controller's onClick with its record layout, so running it acts like a
 * tap on the record button.
 */
package lormebex.sdk.internal.core.ui.record;

public class ClickRunnable implements Runnable {

    public final RecordDialogController controller;

    public ClickRunnable(RecordDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.onClick(controller.recordLayout);
    }
}
