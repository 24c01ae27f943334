/*
 * Mostly invisible dialog that requests one runtime permission. If the permission is already held,
 * buildContent reports it to the callback and dismisses; otherwise it fills the container with an
 * empty transparent layout. On API 23 and above, onShown asks SrCommon.activity for the permission
 * with a fresh request code. When no request is made, it reports success and posts its dismissal.
 * onDialogDestroy clears the static current field, but only if it still points to this dialog.
 */
package lormebex.sdk.internal.core.ui.record;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rallaria.pandora.srp.util.log.LogUtil;

import app.psr.util.PsrUtils;
import lormebex.sdk.internal.core.ui.base.BaseDialog;
import lormebex.sdk.internal.core.ui.base.DialogContainer;
import psr.sdk.record.core.util.FileCallback;
import psr.sdk.record.core.util.SrCommon;

/**
 * 安卓6.0之后需要动态授权
 */
public class RuntimePermissionDialog extends BaseDialog {

    public Context context;
    public FileCallback callback;
    public String permission;

    /**
     * Static, so it holds the dialog most recently created by PermissionRequestTask until that
     * dialog is dismissed.
     */
    public static RuntimePermissionDialog current;

    public RuntimePermissionDialog(Context context, FileCallback callback, String permission) {
        super(context);

        this.context = context;
        this.callback = callback;
        this.permission = permission;
    }

    @Override
    public void buildContent() {
        handled = true;
        // check for permission, if ready, need not show dialog
        boolean ready = PsrUtils.hasPermission(context, permission);
        if (ready) {
            if (null != callback) callback.onFinished(permission, true);
            dismiss();
            return;
        }
        View mLayout = new LinearLayout(context);
        DialogContainer container = this.container;
        // A newly created view has no layout params, so full-size FrameLayout params are used.
        ViewGroup.LayoutParams params = mLayout.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        container.removeAllViews();
        container.addView(mLayout, params);
        this.container.setBackgroundResource(android.R.color.transparent);
    }

    // 是否需要请求runtime permission
    @Override
    public void onShown() {
        handled = true;
        String[] permissions = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API >= 23
            boolean hasPermission = PsrUtils.hasPermission(context, permission);
            if (!hasPermission) {
                permissions = new String[]{permission};
                // Static and incremented before each request, so every request from any instance
                // gets its own code, starting at 2.
                requestCode = requestCode + 1;
                SrCommon.activity.requestPermissions(permissions, requestCode);
            }
        }
        // Below API 23, permissions are granted at install, so that path, like the already-held
        // one, reports success straight away.
        if (permissions == null) {
            if (null != callback) callback.onFinished(permission, true);
            postTask(dismissTask);
        }
    }

    @Override
    public void onDialogDestroy() {
        super.onDialogDestroy();
        // Cleared only if no newer dialog has replaced this one in the static field.
        if (current == this) current = null;
        LogUtil.i(TAG, "onDestroy");
    }

    @Override
    public void onDialogStop() {
        handled = true;
        LogUtil.i(TAG, "onStop");
    }

    private static final String TAG = "PSR RuntimePermissionDialog";

    public static int requestCode = 1;
}
