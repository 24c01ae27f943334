/*
 * Loads three native libraries and starts GCloudAppLifecycle once, then forwards Activity
 * callbacks to it. initGcloud sets isInitialized only after onCreate returns without throwing.
 * Until then every forwarding method returns at once, so no callback reaches the SDK before a
 * successful start. A failed start is logged and reported, and a later initGcloud call tries
 * again.
 */
package com.tornenor.module_umi.Helper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Trace;

import androidx.annotation.NonNull;

import updatelog.hok;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.tornenor.module_umi.BaseActivity;
import com.tornenor.module_umi.Utils.TimeUtils;

public class GCloudHelper {
    /**
     * Not volatile; getInstance is synchronized, so the instance is created once under the class
     * lock.
     */
    private static GCloudHelper instance;

    private boolean isInitialized;

    private GCloudHelper() {}

    public static synchronized GCloudHelper getInstance() {
        if (instance == null) {
            instance = new GCloudHelper();
        }

        return instance;
    }

    public void initGcloud(BaseActivity activity, Bundle savedInstanceState) {
        if (isInitialized) {
            return;
        }

        hok.launcher.info(hok.launcher.cat.common, "GCloudHelper initGcloud start.");

        // Trace sections mark loading and init as separate spans in a system trace. Each
        // recordAndPrintAppElapsedTime call is paired with a printElapsedTime call under the same
        // label.
        Trace.beginSection("UMI.GCloudLoad");
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("LoadGcloud");

        // These calls sit outside the try. A library that fails to load throws
        // UnsatisfiedLinkError, which is an Error and not an Exception, out of initGcloud, and
        // isInitialized stays false.
        System.loadLibrary("gcloudcore");
        System.loadLibrary("apollo");
        System.loadLibrary("nettool");

        TimeUtils.getInstance().printElapsedTime("LoadGcloud");
        Trace.endSection();

        Trace.beginSection("UMI.GCloudInit");

        try {
            // The listener classes are added by name before onCreate, so they are already
            // registered when onCreate runs.
            TimeUtils.getInstance().recordAndPrintAppElapsedTime("AddApolloAppLifecycle");
            // add ApolloAppLifecycle
            GCloudAppLifecycle.Instance.addObserverByName("com.elriren.apollo.ApolloAppLifecycleListener");
            TimeUtils.getInstance().printElapsedTime("AddApolloAppLifecycle");

            TimeUtils.getInstance().recordAndPrintAppElapsedTime("AddNetToolAppLifecycle");
            // add NetToolAppLifeCycleListener
            GCloudAppLifecycle.Instance.addObserverByName("com.dorlevo.nettool.plugin.NetToolAppLifecycleListener");
            TimeUtils.getInstance().printElapsedTime("AddNetToolAppLifecycle");

            TimeUtils.getInstance().recordAndPrintAppElapsedTime("GCloudInitCreate");
            GCloudAppLifecycle.Instance.onCreate(activity, savedInstanceState);
            TimeUtils.getInstance().printElapsedTime("GCloudInitCreate");

            // Set last, so a start that throws partway leaves the helper inactive.
            isInitialized = true;
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "GCloudHelper [" + e.getClass().getName() + "]" + "init Apollo Failed, quit." + e.getMessage());
            // The exception message goes under the P_ERROR key. A null message is logged by
            // printMessage as the text null.
            ReportHelper.getInstance().report(ReportEvents.EXC_GCLOUD, ReportEvents.P_ERROR, e.getMessage());
        } finally {
            // Ends the init section even when init fails, keeping begin and end paired on this
            // thread.
            Trace.endSection();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

    public void onPause() {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onRestart();
    }

    public void onResume() {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onResume();
    }

    public void onStart() {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onStart();
    }

    public void onStop() {
        if (!isInitialized) {
            return;
        }

        GCloudAppLifecycle.Instance.onStop();
    }
}
