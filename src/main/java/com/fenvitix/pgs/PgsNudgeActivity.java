package com.fenvitix.pgs;

import android.app.Activity;
import android.os.Bundle;

/**
 * A see-through screen that GooglePGSController starts once after PlayGamesSdk.initialize, so that
 * Play Games can show its automatic sign-in prompt over a fresh activity. It returns at once; the
 * game activity's result (request 1001) then starts the authentication check in GooglePGSAuth.
 */
public class PgsNudgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
