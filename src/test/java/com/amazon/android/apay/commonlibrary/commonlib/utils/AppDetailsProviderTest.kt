/*
 * Checks that AppDetailsProvider.queryAppDetails turns each activity resolving a upi VIEW intent
 * into an AppDetails of package name, application label and version name. Two packages are
 * installed, each with one activity whose filter takes VIEW, DEFAULT and the upi scheme. The
 * result is sorted before comparing, so its order is not checked.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import com.amazon.android.apay.commonlibrary.interfaces.model.AppDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppDetailsProviderTest {
    @Test
    fun listsEachMatchingActivityWithLabelAndVersion() {
        val context: Context = RuntimeEnvironment.getApplication()
        val packages = shadowOf(context.packageManager)
        for ((name, version) in listOf("com.upi.one" to "1.2.3", "com.upi.two" to "4.5")) {
            packages.installPackage(PackageInfo().apply {
                packageName = name
                versionName = version
                // nonLocalizedLabel supplies the label that must come back as appName without any
                // string resources.
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = "App $name" }
            })
            val pay = ComponentName(name, "$name.Pay")
            packages.addActivityIfNotPresent(pay)
            packages.addIntentFilterForActivity(pay, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("upi")
            })
        }

        // The intent's upi scheme is what both filters match; a different scheme would match
        // neither.
        val apps = AppDetailsProvider.queryAppDetails(context, Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")))
        // Version names of different lengths, 1.2.3 and 4.5, must be passed through as given.
        assertEquals(listOf(AppDetails("com.upi.one", "App com.upi.one", "1.2.3"),
            AppDetails("com.upi.two", "App com.upi.two", "4.5")), apps.sortedBy { it.packageName })
    }
}
