// Stand-in for Twitter Kit's TwitterAuthClient (no registry serves Twitter Kit). Twitter's sign-in is not rebuilt:
// authorize starts Twitter's app, which is not here, and onActivityResult reads what that screen
// would return: RESULT_OK with "tk", "ts", "user_id" and "screen_name" extras is a session,
// anything else a failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        try {
            activity.startActivityForResult(new Intent("com.twitter.android.action.SSO").setPackage("com.twitter.android"), REQUEST_CODE);
        } catch (RuntimeException e) {
            pending = null;
            callback.failure(new TwitterException("Authorize failed: " + e.getMessage()));
        }
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        String token = data == null ? null : data.getStringExtra("tk");
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterSession session = new TwitterSession(new TwitterAuthToken(token, data.getStringExtra("ts")),
                data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
