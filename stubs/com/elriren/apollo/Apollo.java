/*
 * Stand-in for the Apollo SDK's entry point (com.elriren.apollo.Apollo; not served by any registry).
 * No Apollo core runs: Initialize keeps the context it is given; the lifecycle and callback calls that
 * the activity and its lifecycle listener pass on have nothing to drive.
 */
package com.elriren.apollo;

import android.content.Context;
import android.content.Intent;

public class Apollo {
    public static final Apollo Instance = new Apollo();

    private Context context;

    public void Initialize(Context context, Object platformInfo) {
        this.context = context;
    }

    public void HandleCallback(Intent intent) {}

    public void onStart() {}

    public void onRestart() {}

    public void OnResume() {}

    public void OnPause() {}

    public void onStop() {}

    public void OnDestroy() {}

    public void OnActivityResult(int requestCode, int resultCode, Intent data) {}
}
