/*
 * Receives the request code, result code and optional result intent of an activity launched for a
 * result.
 */
package com.tencent.weg.web.base.util.activity;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
}
