/*
 * Hosts the Unity player and connects it to the INTL SDK. Native libraries load once when the
 * class loads. onCreate sets full screen, requests permissions, initializes the SDK and passes any
 * launch URI to INTLDeepLink. Activity results, new intents and permission results go to the
 * matching INTLSDK callback after the base class handles them. On each onStart the activity reads
 * the "always finish activities" developer setting and, when it is on, shows a dialog that cannot
 * be cancelled.
 */
package com.fenvitix.unity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.LayoutParamsUtils;

public class MainActivity extends UnityPlayerActivity {
    static {
        try {
            System.loadLibrary("INTLFoundation");
            System.loadLibrary("INTLCore");
            System.loadLibrary("INTLUpdate");
            System.loadLibrary("INTLUnityAdapter");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private void setFullScreen()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // ORing with the current visibility keeps flags that were already set instead of replacing
        // them.
        getWindow().getDecorView().setSystemUiVisibility(flag | getWindow().getDecorView().getSystemUiVisibility());
        // Display cutout modes exist only from API 28 (P), so older devices keep just the
        // fullscreen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            LayoutParamsUtils.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent xiData)
    {
        super.onActivityResult(requestCode, resultCode, xiData);
        INTLSDK.onActivityResult(requestCode, resultCode, xiData);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is applied before SDK init. The permission request is asynchronous, and its
        // outcome arrives later in onRequestPermissionsResult.
        setFullScreen();
        RequestDynamicPermissions();
        INTLSDK.initialize(this);

        Intent intent = getIntent();
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        // Only a launch intent that carries a data URI is passed on, as its string form.
        if (appLinkData != null) {
            INTLDeepLink.receive(appLinkData.toString());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the launch intent here, so the new intent's own URI is read and
        // forwarded.
        INTLSDK.onNewIntent(intent);
        Uri appLinkData = intent.getData();
        if (appLinkData != null) {
            INTLDeepLink.receive(appLinkData.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        INTLSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 申请动态权限
     */
    private final int PermissionRequestCode = 100;

    /**
     * The request list holds only INTERNET. It uses the same request code that the result callback
     * receives.
     */
    private void RequestDynamicPermissions() {
        {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.INTERNET);
            RequestPermission(this, permissions, PermissionRequestCode);
        }
    }

    /**
     * Does nothing when the activity or list is null. Null entries and already granted permissions
     * are skipped. If nothing is left, no dialog is shown and onRequestPermissionsResult is never
     * called.
     */
    private void RequestPermission(Activity activity, List<String> permissions, int requestCode) {
        if (activity == null || permissions == null) {
            return;
        }
        List<String> needRequestPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (permission == null) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissions.add(permission);
            }
        }
        if (needRequestPermissions.size() > 0) {
            String[] array = new String[needRequestPermissions.size()];
            ActivityCompat.requestPermissions(activity, needRequestPermissions.toArray(array), requestCode);
        }
    }

    /**
     * Always throws an unchecked exception. Because it is static, it can be called without an
     * activity instance.
     */
    public static void onCrashInJava() {
        throw new RuntimeException("CrashInJava");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible again, so the dialog can appear
        // more than once.
        showFinishActivityAlert();
    }

    public void showFinishActivityAlert() {
        int value = 0;
        try {
            // Returns 0 when the setting is absent. Any thrown error is printed and also leaves
            // value at 0, so no dialog appears.
            value = Settings.Global.getInt(getContentResolver(),
                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (value == 1) {
            Dialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setMessage("检测到开启'不保留活动', 请在开发者选项中关闭'不保留活动'选项.")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            dlg.dismiss();
                        }
                    })
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            startActivity(intent);
                        }
                    }).create();
            // Back and outside touches do nothing, so only the two buttons close the dialog. The
            // settings button opens developer options through the normal AlertDialog button
            // handling.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
