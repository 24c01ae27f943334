package com.calteza.module_launcher.Helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The {@code CurrentActivity} class is a singleton used to hold a reference to the current activity
 * in the application. This allows different components of the application to easily access the active activity
 * without the need to pass the activity reference around.
 * <p>
 * Note: Using a singleton with an activity reference can lead to memory leaks if not managed carefully.
 * Ensure that you call {@link #setActivity(Activity)} with {@code null} when the activity is no longer needed
 * to avoid holding onto an activity reference that may lead to a leak.
 */
public class CurrentActivity {

    // Volatile instance of the singleton.
    private static volatile CurrentActivity instance = null;

    // Weak reference to the current activity to avoid memory leaks.
    private WeakReference<Activity> mCurrentActivity = null;

    // Private constructor to prevent instantiation.
    private CurrentActivity() {

    }

    /**
     * Returns the singleton instance of the {@code CurrentActivity} class.
     * <p>
     * This method uses double-checked locking to ensure thread safety and lazy initialization.
     *
     * @return The singleton instance of {@code CurrentActivity}.
     */
    public static CurrentActivity getInstance() {
        // Double-checked locking depends on the volatile instance field. Without it, another
        // thread could see a partly built object.
        if (instance == null) {
            synchronized (CurrentActivity.class) {
                if (instance == null) {
                    instance = new CurrentActivity();
                }
            }
        }

        return instance;
    }

    /**
     * Gets the current activity.
     * <p>
     * This method retrieves the weak reference to the current activity and resolves it to the actual
     * {@link Activity} instance. If the reference has been cleared (i.e., the activity has been destroyed),
     * this method returns {@code null}.
     *
     * @return The current activity, or {@code null} if the activity has been destroyed.
     */
    public Activity getActivity() {
        // Returns null before any activity is set, after setActivity(null), and once the activity
        // has been collected. Callers must check.
        return this.mCurrentActivity != null ? this.mCurrentActivity.get() : null;
    }

    /**
     * Sets the current activity.
     * <p>
     * This method sets the current activity by creating a weak reference to the provided activity.
     * If the provided activity is {@code null}, it clears the reference.
     * <p>
     * Note: Call this method with {@code null} when the activity is being destroyed to avoid
     * memory leaks.
     *
     * @param activity The activity to set as the current activity. Pass {@code null} to clear the reference.
     */
    public void setActivity(Activity activity) {
        // Uses the same class lock as getInstance. The old reference is always dropped, even when
        // the same activity is passed again.
        synchronized (CurrentActivity.class) {
            // Clear the current activity reference if it exists.
            if (this.mCurrentActivity != null) {
                this.mCurrentActivity.clear();
                this.mCurrentActivity = null;
            }

            // Set a new weak reference if the provided activity is not null.
            if (activity != null) {
                this.mCurrentActivity = new WeakReference<>(activity);
            }
        }
    }
}
