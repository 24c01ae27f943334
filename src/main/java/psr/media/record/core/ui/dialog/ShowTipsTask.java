/*
 * Runnable that puts a tip in the float dialog controller's status text and makes it visible.
 * After the given seconds it hides the text again, unless another text has replaced it by then.
 */
package psr.media.record.core.ui.dialog;

import android.view.View;

import lormebex.sdk.internal.core.ui.record.FloatRecordDialog;
import lormebex.sdk.internal.core.ui.record.RecordDialogController;

/**
 * Shows a tip in the float dialog's status text for some seconds.
 */
public final class ShowTipsTask implements Runnable {
    public final FloatRecordDialog dialog;
    public final String tips;
    public final int seconds;

    public ShowTipsTask(FloatRecordDialog dialog, String tips, int seconds) {
        this.dialog = dialog;
        this.tips = tips;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        final RecordDialogController c = dialog.controller;
        // Without a status view there is nowhere to show the tip, so it is dropped.
        if (c.statusText == null) {
            return;
        }
        c.statusText.setText(tips);
        c.setStatusVisible(true);
        // seconds * 1000L is computed as a long, e.g. 3 gives 3000 ms.
        c.statusText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares the text, so a newer tip shown in the meantime stays visible and is
                // hidden only by its own timer.
                if (tips.contentEquals(c.statusText.getText())) {
                    c.statusText.setVisibility(View.GONE);
                }
            }
        }, seconds * 1000L);
    }
}
