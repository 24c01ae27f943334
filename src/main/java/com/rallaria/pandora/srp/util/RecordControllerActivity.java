/*
 * launch and start open this activity with a command extra, and onCreate hands the command to
 * ScreenRecordAssistant's current recorder. For a start it becomes the recorder's ownerActivity,
 * so the capture consent returns to its onActivityResult, which passes it on to
 * ScreenRecordAssistant and closes. onDestroy gives ownership back to the host activity.
 */
package com.rallaria.pandora.srp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.ScreenRecordAssistant;

/**
 * The activity layer (enableActivityLayer): a see-through activity that runs one recorder command
 * and closes: 103 stops the recording, any other value starts a recording of that type, asking
 * for screen capture from this activity and passing the answer on.
 */
public class RecordControllerActivity extends Activity {
    public static final String EXTRA_COMMAND = "com.rallaria.pandora.srp.COMMAND";

    public static void launch(int command, Activity activity) {
        start(command, activity);
    }

    public static void start(int command, Context context) {
        Intent intent = new Intent(context, RecordControllerActivity.class);
        intent.putExtra(EXTRA_COMMAND, command);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IRecorderProtocol recorder = ScreenRecordAssistant.mScreenRecordMgr;
        int command = getIntent().getIntExtra(EXTRA_COMMAND, -1);
        // -1 means no command extra; with no recorder or no command there is nothing to run.
        if (recorder == null || command == -1) {
            finish();
        } else if (command == 103) {
            recorder.stopRecord(14);
            finish();
        } else {
            recorder.ownerActivity = this;
            recorder.prepareRecordEnv(command);
            // Only system capture waits here for the consent answer; other sources need no result,
            // so the activity closes at once.
            if (!recorder.isCaptureSystem()) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenRecordAssistant.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        IRecorderProtocol recorder = ScreenRecordAssistant.mScreenRecordMgr;
        // Resets the owner only if no other activity has taken it since.
        if (recorder != null && recorder.ownerActivity == this) {
            recorder.ownerActivity = recorder.hostActivity;
        }
        super.onDestroy();
    }
}
