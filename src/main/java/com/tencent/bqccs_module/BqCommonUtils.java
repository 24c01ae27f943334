/*
 * Shares a file on disk through the system share chooser, which opens on whatever activity
 * reflection finds in the foreground. ShareFile first calls getCurrActivity, which reads the
 * activity records held by the process's ActivityThread and takes the first one not marked paused.
 * getCurrApplication reads the initial application through the same object. Both helpers swallow
 * reflection failures and return null, so callers must handle null.
 */
package com.tencent.bqccs_module;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.ArrayMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class BqCommonUtils {
    public static void ShareFile(String path) {
        Activity activity = getCurrActivity();
        // If no unpaused activity is found or reflection failed, the method returns silently with
        // no toast, because showing one needs an activity context.
        if (activity == null) {
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType("text/plain");
            activity.startActivity(Intent.createChooser(intent, "Share file via"));
        } else {
            Toast.makeText(activity, "File not found", Toast.LENGTH_SHORT).show();
        }
    }


    public static native void ShareFileTest(String path);


    public static Activity getCurrActivity() {
        Activity currActivity = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver and no
            // arguments.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null,(Object[]) null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // If the field is not an ArrayMap, the cast throws ClassCastException, which is caught
            // below and yields null.
            Map activities = (ArrayMap) activitiesField.get(activityThread);
            if (activities.size() < 1) {
                return null;
            }

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // Picks the first record in map iteration order whose paused flag is false; if
                // every record is paused, the loop ends and null is returned.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currActivity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }


        } catch (Exception e) {
            // A failure such as a hidden field missing on the running Android version is only
            // logged, and the method returns null.
            e.printStackTrace();
        }
        return currActivity;
    }

    /**
     * Only the listed exceptions are caught, so a ClassCastException or a SecurityException from
     * setAccessible reaches the caller instead of producing null.
     */
    public static Application getCurrApplication() {
        Application mApplication = null;
        try {
            //1.获取ActivityThread类
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            //2.获取mInitialApplication变量
            Field mInitialApplicationField = activityThreadClass.getDeclaredField("mInitialApplication");
            //3.获取ActivityThread类的实例(即对象)
            Object activityThreadObj = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            //4.为变量赋值，使其进行访问
            mInitialApplicationField.setAccessible(true);
            //5.获取属性值
            mApplication = (Application) mInitialApplicationField.get(activityThreadObj);


        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return mApplication;
    }
}
