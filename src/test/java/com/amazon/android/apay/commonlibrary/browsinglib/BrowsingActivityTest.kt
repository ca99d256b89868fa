/*
 * Exercises the browser step of a payment. BrowsingActivity opens the pay URL and returns either
 * the redirect or a cancellation, and BrowsingLauncher chooses between a Custom Tab and an
 * external browser. Each test first installs a test WorkManager and resets InstrumentUtil for
 * merchant M1. launched() then builds the activity from BrowsingManager's own charge intent, so
 * the extras match what the SDK sends. Results are read back through the activity shadow's result
 * code and result intent.
 */
package com.amazon.android.apay.commonlibrary.browsinglib

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.provider.Browser
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity
import com.amazon.android.apay.commonlibrary.browsinglib.browsing.BrowsingLauncher
import com.amazon.android.apay.commonlibrary.browsinglib.manager.BrowsingManager
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BrowsingActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The URL already has a query, so the stitching id must be added with an ampersand after o=1.
     */
    private val payUrl = "https://pay.example/pay?o=1"

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        InstrumentUtil.initWithReset(context, "M1")
    }

    /** Starts the activity from the charge intent and lets its delayed browser launch run. */
    private fun launched(): ActivityController<BrowsingActivity> {
        val intent = BrowsingManager().buildBrowsingIntent(context,
            AmazonPayTransactionRequest(payUrl, mapOf("MERCHANT_ID" to "M1")))
        val controller = Robolectric.buildActivity(BrowsingActivity::class.java, intent).setup()
        // Without this idle the browser intent would not yet be in the shadow's started-activity
        // queue when the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return controller
    }

    @Test
    fun opensPayUrlInBrowserAppAndReturnsRedirectAfterRecreation() {
        val controller = launched()
        val browser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The stitching id is added as one more query parameter, so the browser URL is the pay URL
        // followed by its value.
        assertTrue(browser.dataString!!.startsWith("$payUrl&stitchingId="))

        // Destroyed while the browser is in front, then relaunched from its parcelled state when
        // the redirect arrives: the launched flag is kept, so there is no second launch.
        val state = Bundle()
        // saveInstanceState comes after stop, so the bundle holds the state as it stands while the
        // browser is in front.
        controller.pause().stop().saveInstanceState(state).destroy()
        // Writing the bundle to a Parcel and reading it back, as across process death, means only
        // state that survives parcelling can keep the launched flag. The test's class loader reads
        // it back.
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        val restored = parcel.readBundle(javaClass.classLoader)!!.also { parcel.recycle() }
        val redirect = Uri.parse("amazonpay://in.renvidor.patient/done?status=ok")
        // The relaunch reuses the first instance's intent. The redirect is delivered through
        // newIntent before resume, so resume already sees it.
        val relaunched = Robolectric.buildActivity(BrowsingActivity::class.java, controller.intent)
            .create(restored).start().restoreInstanceState(restored).postCreate(restored)
            .newIntent(Intent(Intent.ACTION_VIEW, redirect)).resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val activity = relaunched.get()
        // No second browser launch. The activity finishes with RESULT_OK and the redirect Uri
        // under SUCCESS.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(redirect, shadowOf(activity).resultIntent.getParcelableExtra("SUCCESS", Uri::class.java))
    }

    @Test
    fun resumeWithoutRedirectCancelsWithPaymentError() {
        val controller = launched()
        // Pause then resume with no newIntent in between, so no redirect arrives. The activity
        // must cancel and put an AmazonPayError coded PAYMENT_ERROR under ERROR.
        controller.pause().resume()

        val activity = controller.get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        val error = shadowOf(activity).resultIntent.getParcelableExtra("ERROR", AmazonPayError::class.java)!!
        assertEquals("PAYMENT_ERROR", error.code)
    }

    @Test
    fun launcherUsesCustomTabThenFallsBackToExternalBrowser() {
        // This package is registered as exporting the Custom Tabs service action, so the launcher
        // finds a Custom Tab provider.
        val chrome = ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService")
        shadowOf(context.packageManager).apply {
            addServiceIfNotPresent(chrome)
            addIntentFilterForService(chrome, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // #FF9900 parses as a colour, so the Custom Tab path is taken. The tab targets the
        // provider package and sends the stitching id as the x-amz-sdk-stitching-id request
        // header.
        BrowsingLauncher.launch(BrowsingRequest(payUrl, "sid", "M1", "#FF9900"), activity)
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.chrome", tab.`package`)
        assertEquals("sid", tab.getBundleExtra(Browser.EXTRA_HEADERS)!!.getString("x-amz-sdk-stitching-id"))

        // A toolbar colour Color.parseColor rejects makes the Custom Tab fail.
        BrowsingLauncher.launch(BrowsingRequest(payUrl, "sid", "M1", "orange"), activity)
        // The fallback opens the bare pay URL. It names no package, adds no stitching header and
        // sets FLAG_ACTIVITY_NEW_TASK.
        val external = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertEquals(payUrl, external.dataString)
        assertNull(external.`package`)
        assertTrue(external.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
