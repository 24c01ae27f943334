package com.fenvitix.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen TikTok returns a video share to (named in TikTokFriend's share params): it hands the
 * returning intent to TikTokFriend and closes.
 */
public class ResultHandleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TikTokFriend.handleShareResponse(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TikTokFriend.handleShareResponse(intent);
        finish();
    }
}
