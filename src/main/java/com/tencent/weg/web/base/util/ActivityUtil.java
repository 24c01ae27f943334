/*
 * Starts an Activity for a result when the caller has only an Activity, by routing the request
 * through a headless ActivityResultDelegateFragment that passes the outcome to the given callback.
 */
package com.tencent.weg.web.base.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.tencent.weg.web.base.util.activity.ActivityResultCallback;
import com.tencent.weg.web.base.util.activity.ActivityResultDelegateFragment;

public class ActivityUtil {
    /**
     * 通过无界面的Fragment启动Activity并回调结果
     */
    public static void startActivityForResult(
            Activity activity,
            Intent intent,
            ActivityResultCallback callback
    ) {
        // 存在的话，先移除现有的Fragment
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("ActivityResultDelegateFragment");
        // A delegate left under the same tag is removed, so the new request takes its place.
        if (fragment != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // 创建一个无界面的Fragment
        ActivityResultDelegateFragment activityResultDelegateFragment = new ActivityResultDelegateFragment();
        // The add is committed asynchronously, and the request is issued at once on the new
        // fragment instance.
        activity.getFragmentManager().beginTransaction().add(activityResultDelegateFragment, "ActivityResultDelegateFragment").commitAllowingStateLoss();

        // 发起请求
        activityResultDelegateFragment.startActivityForResult(intent, callback);
    }
}
