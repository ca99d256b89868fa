/*
 * Lists the apps that have an activity able to handle an intent, giving each one's package name,
 * visible label and version name.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.amazon.android.apay.commonlibrary.interfaces.model.AppDetails

object AppDetailsProvider {
    fun queryAppDetails(context: Context, intent: Intent): List<AppDetails> {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, and an app
        // with several matching activities appears once for each of them.
        return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).map {
            with(it.activityInfo.packageName) {
                val packageInfo = context.packageManager.getPackageInfo(this, 0)
                val appName =
                    context.packageManager.getApplicationLabel(it.activityInfo.applicationInfo)
                        .toString()
                AppDetails(this, appName, packageInfo.versionName.toString())
            }
        }
    }
}
