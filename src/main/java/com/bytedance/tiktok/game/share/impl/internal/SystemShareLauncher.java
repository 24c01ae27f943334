/*
 * Hands a share request to the installed TikTok app through an explicit Android intent and reads
 * back its answer. share finds the host app, checks the request, and starts that app's
 * SystemShareActivity for a result, with the request's bundle as extras. parseShareResult turns
 * the returned intent into a ShareResult when it carries a share response. The activity passed to
 * the constructor is the one that launches the intent, and it is the one that receives the result.
 */
package com.bytedance.tiktok.game.share.impl.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tiktok.open.sdk.core.appcheck.ITikTokAppCheck;
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil;
import com.tiktok.open.sdk.share.ShareRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SystemShareLauncher {

    public final @NotNull Activity activity;

    public SystemShareLauncher(@NotNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Nothing is launched when the check returns null or validate() is false. Launch exceptions
     * reach the caller. The result returns with request code 0 and is read by parseShareResult.
     */
    public final void share(@NotNull ShareRequest request) throws PackageManager.NameNotFoundException {
        ITikTokAppCheck checker = TikTokAppCheckUtil.INSTANCE.getInstalledTikTokApp(activity);
        if (checker == null) {
            return;
        }

        // The component's package comes from whichever app the check found, so the activity class
        // name is resolved inside that package.
        String hostPackage = checker.getAppPackageName();

        boolean isSupport = request.validate();
        if (isSupport) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(hostPackage, "com.ss.android.ugc.aweme.share.SystemShareActivity"));
            intent.putExtras(request.toBundle());
            String type;
            if (request.getMediaContent().getMediaType() == ShareContentType.IMAGE) {
                type = "image/*";
            } else {
                type = "video/*";
            }
            intent.setType(type);
            String action;
            // More than one path, for example two, selects ACTION_SEND_MULTIPLE; one path or none
            // uses ACTION_SEND.
            if (request.getMediaContent().getMediaPaths().size() > 1) {
                action = Intent.ACTION_SEND_MULTIPLE;
            } else {
                action = Intent.ACTION_SEND;
            }
            intent.setAction(action);
            activity.startActivityForResult(intent, 0);
        }
    }

    public static @Nullable ShareResult parseShareResult(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }

        Bundle bundle = intent.getExtras();
        Integer type = null;
        if (bundle != null) {
            // Bundle.getInt yields 0 for an absent key, so a missing type is rejected by the check
            // below rather than left null.
            type = bundle.getInt("_aweme_open_sdk_params_type");
        }
        // Only share responses (type 4) are handled here
        if (type == null || type != 4) {
            return null;
        }

        String state = bundle.getString("_aweme_open_sdk_params_state");
        // Absent error codes read as 0, and absent strings or an absent extra bundle read as null.
        int errorCode = bundle.getInt("_aweme_open_sdk_params_error_code");
        int subErrorCode = bundle.getInt("_aweme_open_sdk_params_sub_error_code");
        String errMsg = bundle.getString("_aweme_open_sdk_params_error_msg");
        Bundle extra = bundle.getBundle("_bytedance_params_extra");

        return new ShareResult(state, errorCode, subErrorCode, errMsg, extra);
    }
}
