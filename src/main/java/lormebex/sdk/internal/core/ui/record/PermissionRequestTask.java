/*
 * Creates a RuntimePermissionDialog for one permission and publishes it as
 * RuntimePermissionDialog.current. It then posts the dialog's show task, followed by a
 * DialogShowTask. The dialog later reports the outcome to the FileCallback.
 */
package lormebex.sdk.internal.core.ui.record;

import android.content.Context;

import lormebex.sdk.internal.core.ui.base.BaseDialog;
import lormebex.sdk.internal.core.ui.base.DialogShowTask;
import psr.sdk.record.core.util.FileCallback;

public final class PermissionRequestTask implements Runnable {

    public final Context context;
    public final FileCallback callback;
    public final String permission;

    public PermissionRequestTask(Context context, FileCallback callback, String permission) {
        this.context = context;
        this.callback = callback;
        this.permission = permission;
    }

    @Override
    public void run() {
        RuntimePermissionDialog dialog = new RuntimePermissionDialog(context, callback, permission);
        RuntimePermissionDialog.current = dialog;
        dialog.postTask(dialog.showTask);
        // Read back from the static field just assigned, so this is the dialog created above.
        BaseDialog current = RuntimePermissionDialog.current;
        current.postTask(new DialogShowTask(current, true));
    }
}
