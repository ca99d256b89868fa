/*
 * Drives AmazonPay's entry points from Robolectric activities. A plain activity gets
 * BrowsingActivity started for result with the caller's launch code. An activity whose resources
 * resolve no name starting with ApaySDK makes both startTransaction and getAuthorizationIntent
 * throw AmazonPayError with code SDK_ERROR, and nothing is started. Before each test a synchronous
 * test WorkManager is installed, so any code that reaches WorkManager during these calls finds an
 * initialised instance.
 */
package com.amazon.android.amazonpay.api

import android.app.Activity
import android.content.res.Resources
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AmazonPayTransactionTest {
    /** An app built without the SDK's plugin libraries: no role string resolves. */
    class NoRolesActivity : Activity() {
        /**
         * Built lazily on first use, once attach has given the activity its base context, because
         * super.getResources goes through that context.
         */
        private val noRoles by lazy {
            val own = super.getResources()
            @Suppress("DEPRECATION")
            object : Resources(own.assets, own.displayMetrics, own.configuration) {
                // Returns 0, the not-found id, for every ApaySDK name; every other lookup goes to
                // the real resources, so the activity still inflates and themes normally.
                override fun getIdentifier(name: String, defType: String?, defPackage: String?) =
                    if (name.startsWith("ApaySDK")) 0 else own.getIdentifier(name, defType, defPackage)
            }
        }

        override fun getResources(): Resources = noRoles
    }

    private val request = AmazonPayTransactionRequest("https://pay.example/pay", mapOf("MERCHANT_ID" to "M1"))

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    }

    @Test
    fun startTransactionStartsBrowsingWithTheLaunchCode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The check below requires launch code 7 to reach startActivityForResult unchanged as the
        // request code.
        AmazonPay.startTransaction(request, activity, 7)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(BrowsingActivity::class.java.name, started.intent.component!!.className)
    }

    @Test
    fun missingRolePluginStringGivesSdkError() {
        val activity = Robolectric.buildActivity(NoRolesActivity::class.java).setup().get()
        // Each entry point fails on its own lookup: the transaction path reports the common lib
        // missing, the authorization path the auth lib.
        val transaction = assertThrows(AmazonPayError::class.java) { AmazonPay.startTransaction(request, activity, 7) }
        val auth = assertThrows(AmazonPayError::class.java) {
            AmazonPay.getAuthorizationIntent(AmazonPayAuthorizationRequest("M1", "challenge"), activity)
        }
        assertEquals("SDK_ERROR Apay SDK dependency -common lib not found", "${transaction.code} ${transaction.message}")
        assertEquals("SDK_ERROR Apay SDK dependency -auth lib not found", "${auth.code} ${auth.message}")
        // Nothing was started, so both failures come before any launch.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
