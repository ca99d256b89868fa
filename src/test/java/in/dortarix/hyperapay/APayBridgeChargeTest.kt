/*
 * Checks APayBridge's charge path and SDK check through a RecordingCallbackInvoker, which keeps
 * each JavaScript callback call as a "name(payload)" string. amazonPayProcessCharge starts
 * BrowsingActivity for result with request code 112 and saves the callback name. onActivityResult
 * claims only code 112 and replies the result to that saved name. A null URL replies a blank-field
 * failure at once, a bridge without an activity replies an empty object, and checkAmazonSdk is
 * false without the api-key asset.
 */
package `in`.dortarix.hyperapay

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest
import `in`.dortarix.hyper.core.BridgeComponents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class APayBridgeChargeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // The activity is fully set up so that its shadow records startActivityForResult calls.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun calls(bridge: APayBridge) =
        (bridge.bridgeComponents.callbackInvoker as BridgeComponents.RecordingCallbackInvoker).calls

    @Test
    fun chargeLaunchesBrowsingWith112AndSendsResultToSavedCallback() {
        val bridge = APayBridge(BridgeComponents(activity, activity))
        // "S1" must reach the BrowsingRequest as merchantId; "cb" is kept for the later result.
        bridge.amazonPayProcessCharge("https://pay.example/pay?o=1", "S1", "cb")

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(112, started.requestCode)
        assertEquals(BrowsingActivity::class.java.name, started.intent.component!!.className)
        val request = started.intent.getParcelableExtra("BrowsingActivityRequest", BrowsingRequest::class.java)!!
        assertEquals("S1", request.merchantId)

        // The expected JSON keeps the fields in the order signature, status, transactionId,
        // description, orderTotalAmount, orderCurrency.
        val data = Intent().putExtra("signature", "sig").putExtra("status", "SUCCESS")
            .putExtra("transactionId", "T1").putExtra("description", "ok").putExtra("orderTotalAmount", "10.00")
            .putExtra("orderCurrency", "INR")
        // Code 111 is not a charge result: it returns false and makes no call. Only 112 is
        // handled.
        assertFalse(bridge.onActivityResult(111, Activity.RESULT_OK, data))
        assertTrue(bridge.onActivityResult(112, Activity.RESULT_OK, data))
        assertEquals(listOf("cb({\"signature\":\"sig\",\"status\":\"SUCCESS\",\"transactionId\":\"T1\"," +
                "\"description\":\"ok\",\"orderTotalAmount\":\"10.00\",\"orderCurrency\":\"INR\"})"), calls(bridge))
    }

    @Test
    fun chargeFailureRepliesBlankFieldsAndNoActivityRepliesEmptyObject() {
        val bridge = APayBridge(BridgeComponents(activity, activity))
        // A null URL starts nothing and replies at once. The failure has a different key set from
        // success: verificationOperationName and verificationParameters replace description,
        // amount and currency.
        bridge.amazonPayProcessCharge(null, "S1", "cb")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf("cb({\"signature\":\"\",\"status\":\"\",\"transactionId\":\"\"," +
                "\"verificationOperationName\":\"\",\"verificationParameters\":\"\"})"), calls(bridge))

        val headless = APayBridge(BridgeComponents(context, null))
        // With a null activity nothing can be launched, so the reply is the empty object "{}".
        headless.amazonPayProcessCharge("https://pay.example/pay", "S1", "cb2")
        assertEquals(listOf("cb2({})"), calls(headless))
    }

    @Test
    fun sdkCheckIsFalseWithoutApiKeyAsset() {
        val bridge = APayBridge(BridgeComponents(context, null))
        // The no-argument form returns the answer; the callback form replies it as "cb(false)".
        assertFalse(bridge.checkAmazonSdk())
        bridge.checkAmazonSdk("cb")
        assertEquals(listOf("cb(false)"), calls(bridge))
    }
}
