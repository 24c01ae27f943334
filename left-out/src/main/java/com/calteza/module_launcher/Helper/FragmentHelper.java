package com.calteza.module_launcher.Helper;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bq.hok;

import com.calteza.module_launcher.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * This class is a helper class for managing fragments within an activity.
 * It provides methods to add, show, hide, find, and remove fragments.
 *
 * This class is a singleton and should be accessed through the getInstance() method. When the
 * activity is destroyed, the instance should be destroyed using the destroyInstance() method.
 *
 * This class holds a WeakReference to the activity it is associated with to prevent memory leaks.
 */
public class FragmentHelper {

    /**
     * Only the first getInstance arguments are kept. Later calls return this instance unchanged
     * until destroyInstance.
     */
    private static FragmentHelper sInstance = null;

    // Use WeakReference to avoid memory leaks.
    private final WeakReference<BaseActivity> mActivityRef;

    /**
     * The FragmentManager is held strongly while only the activity is weak. It stays reachable
     * until destroyInstance.
     */
    private final FragmentManager mFragmentManager;

    private final int mContainerId;

    /**
     * Private constructor to initialize the FragmentHelper instance.
     *
     * @param fragmentManager The FragmentManager of the activity.
     * @param containerId The resource ID of the container view where fragments will be added.
     * @param activity The activity that uses this helper.
     */
    private FragmentHelper(FragmentManager fragmentManager, int containerId, BaseActivity activity) {
        this.mFragmentManager = fragmentManager;
        this.mContainerId = containerId;
        this.mActivityRef = new WeakReference<>(activity);
    }

    /**
     * Checks if the container for fragments exists in the activity's view hierarchy.
     * @return True if the container exists, false otherwise.
     */
    private boolean containerExists() {
        // The container check needs a live activity, so it also fails while the activity is
        // finishing or changing configurations.
        if (!isActivityAvailable(this.mActivityRef.get())) {
            return false;
        }

        ViewGroup rootView = this.mActivityRef.get().findViewById(android.R.id.content);
        // Only the setContentView hierarchy under android.R.id.content is searched for
        // mContainerId.
        View container = rootView.findViewById(this.mContainerId);

        return container != null;
    }

    /**
     * Destroys the singleton instance of this helper class.
     * This should be called when the activity is destroyed.
     */
    public static void destroyInstance() {
        // Only drops the static reference. The next getInstance builds a helper from its own
        // arguments.
        sInstance = null;
    }

    /**
     * Retrieves or creates the singleton instance of FragmentHelper.
     * @param fragmentManager The FragmentManager of the activity.
     * @param containerId The resource ID of the container view where fragments will be added.
     * @param activity The activity that uses this helper.
     * @return The singleton instance of FragmentHelper.
     */
    public static FragmentHelper getInstance(FragmentManager fragmentManager, int containerId, BaseActivity activity) {
        if (sInstance == null) {
            sInstance = new FragmentHelper(fragmentManager, containerId, activity);
        }
        return sInstance;
    }

    /**
     * Overloaded method to add a fragment to the activity with default visibility.
     * @param fragment The fragment to add.
     * @param tag The tag associated with the fragment.
     */
    public void addFragmentToActivity(Fragment fragment, String tag) {
        // Fragments added through this overload are shown.
        this.addFragmentToActivity(fragment, tag, true);
    }

    /**
     * Adds a fragment to the activity's fragment container with the specified visibility.
     * @param fragment The fragment to add.
     * @param tag The tag associated with the fragment.
     * @param shouldShow Whether the fragment should be shown or hidden initially.
     */
    public void addFragmentToActivity(Fragment fragment, String tag, boolean shouldShow) {
        // Check if the activity is available
        if (!isActivityAvailable(this.mActivityRef.get())) {
            hok.launcher.info(hok.launcher.cat.common, "FragmentHelper addFragmentToActivity activity not available");

            return;
        }

        // Check if the container fragments exists
        if (!this.containerExists()) {
            hok.launcher.error(hok.launcher.cat.common, "FragmentHelper addFragmentToActivity container not available");

            return;
        }

        // Check if the fragment, tag or fragment manager is null
        if (fragment == null || tag == null || this.mFragmentManager == null) {
            hok.launcher.info(hok.launcher.cat.common, "FragmentHelper addFragmentToActivity fragment tag or mFragmentManager is null");

            return;
        }

        try {
            // Hiding happens in the same transaction as the add, so a fragment with shouldShow
            // false is never displayed first.
            FragmentTransaction transaction = this.mFragmentManager.beginTransaction()
                    .add(this.mContainerId, fragment, tag);

            if (!shouldShow) {
                transaction.hide(fragment);
            }

            // The commit is scheduled, not run immediately. findFragmentByTag may not find the
            // fragment until the transaction executes.
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e("FragmentTransaction", "Error when adding Fragment to Activity", ex);
        }
    }

    /**
     * Finds a fragment by its tag.
     * @param tag The tag of the fragment to find.
     * @return The fragment if found; otherwise null.
     */
    public Fragment findFragmentByTag(String tag) {
        // Returns null both when no fragment has the tag and when the activity is unavailable.
        if (!isActivityAvailable(this.mActivityRef.get())) {
            hok.launcher.info(hok.launcher.cat.common, "FragmentHelper findFragmentByTag activity not available");

            return null;
        }

        try {
            // Find and return the fragment by tag
            if (tag == null || this.mFragmentManager == null) {
                return null;
            }

            return this.mFragmentManager.findFragmentByTag(tag);
        } catch (Exception ex) {
            Log.e("FragmentTransaction", "Error when finding Fragment by tag", ex);
        }

        return null;
    }

    /**
     * Shows or hides a fragment based on its tag.
     * @param tag The tag of the fragment to show/hide.
     * @param shouldShow Whether the fragment should be shown or hidden.
     */
    public void showFragmentByTag(String tag, boolean shouldShow) {
        // Record the request for operation in the log
        hok.launcher.info(hok.launcher.cat.common, "FragmentHelper Request for operation on Fragment with tag: " + tag);

        // Check if the activity is available
        if (!isActivityAvailable(this.mActivityRef.get())) {
            hok.launcher.info(hok.launcher.cat.common, "FragmentHelper showFragmentByTag activity not available");

            return;
        }

        // Check if the container fragments exists
        if (!this.containerExists()) {
            hok.launcher.error(hok.launcher.cat.common, "FragmentHelper showFragmentByTag container not available");

            return;
        }

        try {
            Fragment fragment = this.findFragmentByTag(tag);

            // Check if the fragment exists and is added
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            // Begin the FragmentTransaction and either show or hide the fragment
            FragmentTransaction transaction = this.mFragmentManager.beginTransaction();

            if (shouldShow) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }

            transaction.commitAllowingStateLoss();

            // Record in the log that the transaction was committed
            hok.launcher.info(hok.launcher.cat.common, "FragmentTransaction committed for Fragment with tag: " + tag);
        } catch (Exception ex) {
            // Handle any exceptions
            hok.launcher.error(hok.launcher.cat.common, "Error when showing/hiding Fragment", ex);
        }
    }

    /**
     * Removes a fragment from the activity based on its tag.
     * @param tag The tag of the fragment to remove.
     */
    public void removeFragmentByTag(String tag) {
        // Check if the activity is available
        if (!isActivityAvailable(this.mActivityRef.get())) {
            hok.launcher.info(hok.launcher.cat.common, "FragmentHelper removeFragmentByTag activity not available");

            return;
        }

        // Remove the fragment from the activity
        if (tag == null) {
            return;
        }

        try {
            Fragment fragment = this.mFragmentManager.findFragmentByTag(tag);

            // Check if the fragment exists
            if (fragment == null) {
                return;
            }

            // Begin the FragmentTransaction and remove the fragment
            FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
            // A fragment that is found but not added leads to an empty commit.
            if (fragment.isAdded())
                transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            // Handle any exceptions
            Log.e("FragmentTransaction", "Error when removing Fragment", ex);
        }
    }

    /**
     * Removes all fragments managed by this helper from the activity.
     */
    public void removeAllFragments() {
        // Check if the activity is available
        if (!isActivityAvailable(this.mActivityRef.get())) {
            hok.launcher.info(hok.launcher.cat.common, "FragmentHelper removeAllFragments activity not available");

            return;
        }

        // Check if the container fragments exists
        if (!this.containerExists()) {
            hok.launcher.error(hok.launcher.cat.common, "FragmentHelper removeAllFragments container not available");

            return;
        }

        // Remove all fragments from the activity
        try {
            hok.launcher.info(hok.launcher.cat.common, "FragmentHelper removeAllFragments loop remove fragments");

            // Every FragmentNameEnum tag is tried, each in its own transaction. Fragments added
            // under other tags remain. The inner catch lets one failure leave the others to be
            // removed.
            for (FragmentNameEnum fragmentEnum : FragmentNameEnum.values()) {
                String tag = fragmentEnum.getTag();

                try {
                    // Use the removeFragmentByTag method to remove the fragment
                    this.removeFragmentByTag(tag);
                } catch (Exception e) {
                    // Record the exception in the log
                    hok.launcher.info(hok.launcher.cat.common, "Error when removing Fragment with Tag: " + tag, e);
                }
            }

            hok.launcher.info(hok.launcher.cat.common, "FragmentHelper removeAllFragments loop remove complete");
        } catch (Exception ex) {
            // Handle any exceptions
            Log.e("FragmentTransaction", "Error when removing all Fragments", ex);
        }
    }

    /**
     * Checks if the activity is available for fragment operations.
     *
     * @param activity The activity to check.
     * @return True if the activity is still available; otherwise false.
     */
    public static boolean isActivityAvailable(Activity activity) {
        // An activity changing configurations counts as unavailable, so every helper operation is
        // dropped during a configuration change.
        return activity != null && !activity.isFinishing() && !activity.isChangingConfigurations();
    }
}
