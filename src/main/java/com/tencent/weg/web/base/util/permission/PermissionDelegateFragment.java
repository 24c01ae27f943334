/*
 * Stores a callback and a permission list, makes the request when the fragment is created, and on
 * the result sorts each refused permission into one of two lists. It then calls exactly one
 * callback method and removes itself, and onDestroy drops the callback.
 */
package com.tencent.weg.web.base.util.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Headless fragment that asks for runtime permissions on its activity's behalf, like
 * ActivityResultDelegateFragment does for activity results.
 */
public class PermissionDelegateFragment extends Fragment {
    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    public static final int CODE_REQUEST_PERMISSION = 779;

    private PermissionRequestCallback mCallback;
    private String[] mPermissions;

    /**
     * Only stores the arguments; the request is made in onCreate, so call this right after the
     * fragment is added.
     */
    public void requestPermission(PermissionRequestCallback callback, String... permissions) {
        mCallback = callback;
        mPermissions = permissions;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates has null fields again, so it makes no request.
        if (mPermissions != null) {
            requestPermissions(mPermissions, CODE_REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != CODE_REQUEST_PERMISSION || mCallback == null) {
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> deniedForever = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as refused; if both arrays are
            // empty, nothing is refused and onAllGranted runs.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // For a refused permission, a false rationale answer is taken as denied forever.
            if (shouldShowRequestPermissionRationale(permissions[i])) {
                denied.add(permissions[i]);
            } else {
                deniedForever.add(permissions[i]);
            }
        }
        // Denied forever wins: e.g. CAMERA refused with a rationale and MICROPHONE refused without
        // one gives only onDeniedForever([MICROPHONE]).
        if (!deniedForever.isEmpty()) {
            mCallback.onDeniedForever(deniedForever);
        } else if (!denied.isEmpty()) {
            mCallback.onDenied(denied);
        } else {
            mCallback.onAllGranted();
        }
        if (getActivity() != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        mCallback = null;
        super.onDestroy();
    }
}
