/*
 * buildContent runs on each show and replaces the container's views with a fresh row of two
 * buttons, labelled by string resources looked up by name.
 */
package lormebex.sdk.internal.core.ui.record;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.psr.util.PsrUtils;
import lormebex.sdk.internal.core.ui.base.BaseDialog;

/**
 * Opened from the float button: starts a manual recording (type 2), or closes.
 */
public class RecordPreviewDialog extends BaseDialog {
    public Button recordButton;
    public Button closeButton;

    public RecordPreviewDialog(Context context) {
        super(context);
    }

    @Override
    public void buildContent() {
        LinearLayout layout = new LinearLayout(context);
        // The buttons are kept in fields, so each show replaces them with new instances.
        recordButton = new Button(context);
        recordButton.setText(PsrUtils.getStringResource(context, "psr_record_start"));
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a recorderProtocol, the record button only closes the dialog.
                if (recorderProtocol != null) {
                    recorderProtocol.prepareRecordEnv(2);
                }
                // Runs directly, since clicks arrive on the main thread.
                dismiss();
            }
        });
        closeButton = new Button(context);
        closeButton.setText(PsrUtils.getStringResource(context, "psr_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(recordButton);
        layout.addView(closeButton);
        // Clearing first keeps repeated shows from stacking layouts in the container.
        container.removeAllViews();
        container.addView(layout);
    }
}
