/*
 * Headless fragment that launches one intent for a result and hands the result to a callback. The
 * caller must call startActivityForResult(intent, callback) before the fragment is created,
 * because onCreate launches the stored intent with request code 778. After the result arrives, the
 * callback runs and the fragment removes itself.
 */
package com.tencent.weg.web.base.util.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class ActivityResultDelegateFragment extends Fragment {
    private Intent mIntent;
    private ActivityResultCallback mCallback;

    public static final String TAG = "ActivityResultDelegateFragment";
    public static final int CODE_START_ACTIVITY = 778;

    /**
     * Only stores the intent and callback; the launch happens later in onCreate.
     */
    public void startActivityForResult(Intent intent, ActivityResultCallback callback) {
        mCallback = callback;
        mIntent = intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallback != null) {
            mCallback.onActivityResult(requestCode, resultCode, data);
        }
        if (getActivity() != null) {
            // State loss is allowed so removal still works after the activity has saved its state.
            getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state does not launch again.
        if (savedInstanceState == null) {
            startActivityForResult(mIntent, CODE_START_ACTIVITY);
        }
    }

    @Override
    public void onDestroy() {
        mCallback = null;
        super.onDestroy();
    }
}
