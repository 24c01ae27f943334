/*
 * Static helpers for the SDK layer: native entry points for DNS, network detection and bind-reward
 * queries, plus Java helpers. The Java helpers read the APK channel id, keep a one-time reinstall
 * auto-login flag, open deep links, strip blocked analytics keys from event bundles, forward
 * block-store and cutout calls, and start the in-app review flow. Several helpers get the current
 * activity from INTLSDK. Several log their failures instead of throwing, so callers get a default
 * such as false, an empty list or "00000000" rather than an exception.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.cutout.INTLCutoutObserver;
import com.fenvitix.api.cutout.INTLDisplayCutout;
import com.fenvitix.api.detect_network.INTLDetectNetworkObserver;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.reward.INTLBindRewardObserver;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.PreferencesUtils;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INTLTools {

    /**
     * These native methods have no Java body, so a call made before their native library is loaded
     * fails with UnsatisfiedLinkError.
     */
    public static native void QueryBindRewardListStatus(String bindReward, String subType);

    public static native void SetBindRewardObserver(INTLBindRewardObserver observer);

    public static native void detectNetwork(String host);

    public static native String getChannelVersion(String channel);

    public static native String getIpByHost(String host);

    public static native void queryBindRewardStatus(String bindReward);

    public static native void queryIpByHost(String host);

    public static native void removeHostCache(String host);

    public static native void sendBindReward(String bindReward, String cid);

    public static native void setDNSObserver(INTLDNSObserver observer);

    public static native void setDNSRegion(String region);

    public static native void setDetectNetworkObserver(INTLDetectNetworkObserver observer);

    /**
     * Resolves the channel id from the running APK file's path: when INTL_V2_SIGN_ENABLE is true
     * it reads through ApkChannelTool, otherwise through ApkExternalInfoTool; the tag only
     * prefixes log lines.
     */
    public static String getConfigChannelID(String tag) {
        String channelId;
        String sourceDir = INTLSDK.getActivity().getPackageCodePath();
        try {
            if (INTLConfig.getConfig("INTL_V2_SIGN_ENABLE", true)) {
                INTLLog.d("[ " + tag + " V2SigningEnabled:true");
                channelId = ApkChannelTool.readChannel(sourceDir);
            } else {
                INTLLog.d("[ " + tag + " V2SigningEnabled:false");
                channelId = ApkExternalInfoTool.readChannelId(new File(sourceDir));
            }
            INTLLog.d("[ " + tag + " Comment: " + channelId);
        } catch (IOException e) {
            e.printStackTrace();
            INTLLog.d("[ " + tag + " Read apk file for channelId Error");
            channelId = null;
        }
        // A null or empty read, or a read error, yields the fixed string "00000000", so callers
        // never receive null from this method.
        if (EmptyUtils.isNonEmpty(channelId)) {
            return channelId;
        }
        INTLLog.d("[ " + tag + " nothing read from apk, so return 00000000");
        return "00000000";
    }

    public static String getSDKVersion() {
        return "null";
    }

    /**
     * One-shot flag kept in shared preferences: on a fresh install the first call returns false
     * and stores true, and every later call returns true. With no activity it returns false
     * without touching the flag, so a later call can still report the first time.
     */
    public static boolean hasTriedAutoLoginAfterReInstall() {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            return false;
        }
        boolean tried = PreferencesUtils.getBoolean(activity, "INTL_TRIED_AUTO_LOGIN_REINSTALL", (Boolean) false);
        if (!tried) {
            PreferencesUtils.putBoolean(activity, "INTL_TRIED_AUTO_LOGIN_REINSTALL", (Boolean) true);
        }
        return tried;
    }

    /**
     * Loads className reflectively, builds a new instance through its no-argument constructor and
     * calls methodName(Intent) on it, so the target needs both. Both are made accessible, so
     * private ones work too. Any failure, such as a missing class or method, is printed and
     * swallowed, leaving the caller no signal.
     */
    public static void invokeMethod(String className, String methodName, Intent intent) {
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getDeclaredMethod(methodName, Intent.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            Constructor<?> constructor = cls.getDeclaredConstructor(new Class[0]);
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            method.invoke(constructor.newInstance(new Object[0]), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks PackageManager for the package with flags 0. NameNotFoundException counts as not
     * installed, and a null context or name returns false without any lookup.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        if (context == null || packageName == null) {
            return false;
        }
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.d("catch NameNotFoundException : " + e.getMessage());
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static void loadDisplayCutoutData() {
        INTLDisplayCutout.loadDisplayCutoutData();
    }

    /**
     * Sends an ACTION_VIEW intent for the URL from the current activity so the system picks a
     * handler. A null activity returns before the URL is parsed. When no handler exists, the
     * failure is only logged.
     */
    public static void openDeepLink(String url) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("INTLSDK.getActivity() is null");
            return;
        }
        INTLLog.d("openDeepLink : " + url);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            INTLLog.e("openDeepLink no activity found : " + e.getMessage());
        }
    }

    /**
     * Reads extraJson.block_event_keys[channel] as a string array. For example,
     * {"block_event_keys":{"fb":["uid","ip"]}} with channel "fb" gives ["uid","ip"]. A null
     * argument, malformed JSON, or a missing object or key leaves the list empty. Elements added
     * before a later parse error stay in the list.
     */
    public static List<String> parseAnalyticsBlockKeysFromExtraJson(String extraJson, String channel) {
        List<String> arrayList = new ArrayList<>();
        if (extraJson != null && channel != null) {
            try {
                JSONArray jsonArray = new JSONObject(extraJson).getJSONObject("block_event_keys").getJSONArray(channel);
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                INTLLog.e("parseAnalyticsBlockKeysFromExtraJson error " + e.getMessage());
            }
        }
        return arrayList;
    }

    public static void readAuthDataFromBlockStore(String key) {
        INTLAuthDataBlockStore.instanceForRead().readAuthDataFromBlockStore(key);
    }

    /**
     * Removes each blocked key from the caller's bundle in place. When no block list is found, the
     * bundle is left unchanged but is still logged.
     */
    public static void removeBlockKeysFromEventParams(Bundle bundle, String extraJson, String channel) {
        if (bundle == null) {
            return;
        }
        List<String> parseAnalyticsBlockKeysFromExtraJson = parseAnalyticsBlockKeysFromExtraJson(extraJson, channel);
        for (String key : parseAnalyticsBlockKeysFromExtraJson) {
            bundle.remove(key);
        }
        INTLLog.d("Analytics removeBlockKeysFromEventParams channel: " + channel + ", blockKeys: " + parseAnalyticsBlockKeysFromExtraJson + ", eventParams: " + bundle);
    }

    /**
     * Creates a save-mode INTLAuthDataBlockStore holding authData and starts the save; no result
     * comes back to the caller.
     */
    public static void saveAuthDataToBlockStore(byte[] authData) {
        INTLAuthDataBlockStore.instanceForSave(authData).saveAuthDataToBlockStore();
    }

    public static void setCutoutObserver(INTLCutoutObserver observer) {
        INTLDisplayCutout.setCutoutObserver(observer);
    }

    /**
     * Starts the in-app review: requestReviewFlow fetches a ReviewInfo asynchronously, and on
     * success launchReviewFlow shows it on INTLSDK.getActivityCur(). The method returns true as
     * soon as the request is queued, so the result says nothing about whether the dialog appeared;
     * outcomes are only logged.
     */
    public static boolean showRatingAlert() {
        final ReviewManager reviewManager = ReviewManagerFactory.create(INTLSDK.getActivity());
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                INTLLog.d("Review request complete ");
                if (task.isSuccessful()) {
                    // The ReviewInfo from this successful request is passed straight on; the four
                    // listeners below only log the launch outcome.
                    final Task<Void> launchReviewFlow = reviewManager.launchReviewFlow(INTLSDK.getActivityCur(), task.getResult());
                    launchReviewFlow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exc) {
                            INTLLog.d("Review OnFailure" + exc.getMessage());
                        }
                    });
                    launchReviewFlow.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            INTLLog.d("Review OnSuccess" + result);
                        }
                    });
                    launchReviewFlow.addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            INTLLog.d("Review onCanceled");
                        }
                    });
                    launchReviewFlow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                INTLLog.d("Review  complete");
                            }
                        }
                    });
                } else if (task.getException() != null) {
                    INTLLog.d("Review ex:" + task.getException().getMessage());
                } else {
                    INTLLog.d("Review ex but exception is null obj");
                }
            }
        });
        return true;
    }
}
