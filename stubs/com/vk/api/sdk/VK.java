// Stand-in for the VK SDK's entry point (com.vk.api.sdk; no registry serves the SDK). VK's
// sign-in is not rebuilt: login starts VK's app, which is not here, and onActivityResult reads
// what VK's screen would return: RESULT_OK with "access_token" and "user_id" extras logs in,
// anything else is a cancel (AUTH_CANCELED).
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.Collection;

public class VK {
    public static final int VK_AUTH_REQUEST_CODE = 282;
    private static VKAccessToken sToken;

    public static String getSDKVersion() {
        return "2.2.0-stand-in";
    }

    public static void initialize(Context context) {
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        Intent intent = new Intent("com.vkontakte.android.action.SDK_AUTH").setPackage("com.vkontakte.android")
                .putExtra("scope", String.valueOf(scopes));
        try {
            activity.startActivityForResult(intent, VK_AUTH_REQUEST_CODE);
        } catch (RuntimeException e) {
            android.util.Log.w("VK", "VK app not available: " + e.getMessage());
        }
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != VK_AUTH_REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED);
            return true;
        }
        sToken = new VKAccessToken(data.getIntExtra("user_id", 0), token);
        callback.onLogin(sToken);
        return true;
    }

    /** Runs the command off the main thread and answers on the main thread. */
    public static <T> void execute(com.vk.api.sdk.internal.ApiCommand<T> command, VKApiCallback<T> callback) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            try {
                T result = command.onExecute(new VKApiManager());
                main.post(() -> callback.success(result));
            } catch (Exception e) {
                main.post(() -> callback.fail(e));
            }
        }, "VK-execute").start();
    }

    public static boolean isLoggedIn() {
        return sToken != null;
    }

    public static int getUserId() {
        return sToken == null ? 0 : sToken.getUserId();
    }

    public static void logout() {
        sToken = null;
    }
}
