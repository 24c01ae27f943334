/*
 * On a click, reports a result code for the activity's webId through its AidlHandler, then closes
 * the web activity.
 */
package app.bridge;

import android.view.View;

import com.vallera.oversea.business.h5.CTIWebActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final CTIWebActivity activity;

    public CloseClickListener(CTIWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With a pay handler, its result code is read before release(). Without one, -1 is
        // reported instead.
        if (activity.webPayHandler != null) {
            int resultCode = activity.webPayHandler.getResultCode();
            activity.webPayHandler.release();
            activity.aidlHandler.dispatchResponse(activity.webId, resultCode, "");
        } else {
            activity.aidlHandler.dispatchResponse(activity.webId, -1, "");
        }

        activity.finish();
    }
}
