/*
 * Wraps permission and notification checks for an activity and opens the system settings pages
 * where the user can change them. The check methods only read the current state. The open methods
 * start a settings activity and return at once, so any change the user makes has to be read again
 * with the check methods.
 */
package com.tencent.tv.core.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object PermissionHelper {
    @JvmStatic
    fun checkPermission(activity: Activity, permission: String): Boolean {
        // Any result other than PERMISSION_GRANTED gives false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun areNotificationsEnabled(activity: Activity): Boolean {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled()
    }

    /**
     * Opens this app's notification settings (API 26+), else its details page.
     */
    @JvmStatic
    fun openNotificationSetting(activity: Activity) {
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE exists from API 26, so older
        // devices take the fallback branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            )
        } else {
            openPermissionPage(activity)
        }
    }

    /**
     * Opens this app's details page, where its permissions are granted.
     */
    @JvmStatic
    fun openPermissionPage(activity: Activity) {
        // A "package" scheme URI holding this app's package name selects the details page of this
        // app.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
