package com.tencent.tv.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

object ActivityUtils {
    /**
     * Starts [cls] with each entry of [args] as a string extra; outside an activity the intent gets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @JvmStatic
    fun startActivity(context: Context, cls: Class<out Activity>, args: Map<String, String>) {
        val intent = Intent(context, cls)
        args.forEach { (key, value) -> intent.putExtra(key, value) }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
