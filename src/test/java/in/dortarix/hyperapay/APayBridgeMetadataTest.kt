package `in`.dortarix.hyperapay

import PrefetchAgreementWallet.PrefetchAgreementWalletInterface
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.IInterface
import android.os.Looper
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.instrumentationlib.logger.CrashEventsLogger
import com.amazon.android.apay.commonlibrary.instrumentationlib.logger.KuberMetricEventsLogger
import `in`.dortarix.hyper.core.BridgeComponents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class APayBridgeMetadataTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mshop = "in.amazon.mShop.android.shopping"

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    /** Idles the main looper until [get] gives a value: the bridge works on background threads. */
    private fun <T> await(get: () -> T?): T {
        // Up to 500 rounds, each idling and then sleeping 10 ms, so the wait lasts about 5 seconds
        // before it fails.
        repeat(500) {
            // Idling runs main-thread posts that the background work may be waiting on.
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun callsOf(components: BridgeComponents) =
        (components.callbackInvoker as BridgeComponents.RecordingCallbackInvoker).calls

    @Test
    fun paymentMetadataRepliesStoredDetailsOrEmptyWithoutActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // commit() writes synchronously, so the value is stored before the bridge reads it.
        activity.getSharedPreferences("AMAZON_DEVICE_DETAILS_FILE", 0).edit()
            .putString("AMAZON_DEVICE_DETAILS", "dev-1").commit()
        val withActivity = BridgeComponents(activity, activity)
        APayBridge(withActivity).getAmazonpayPaymentMetadata("S1", "cb")
        // ifEmpty { null } keeps await polling until the first call has been recorded.
        assertEquals(listOf("cb(dev-1)"), await { callsOf(withActivity).ifEmpty { null } })

        val noActivity = BridgeComponents(app, null)
        APayBridge(noActivity).getAmazonpayPaymentMetadata("S1", "cb")
        // Without an activity, the payload is empty, giving "cb()".
        assertEquals(listOf("cb()"), await { callsOf(noActivity).ifEmpty { null } })
    }

    @Test
    fun initStartsLoggersAndStoresWalletDetailsFromMshop2622() {
        // Clearing both logger singletons makes init start them afresh and queue the work checked
        // at the end.
        KuberMetricEventsLogger.clear()
        CrashEventsLogger.clear()
        // mShop's service lives in another process: no local interface, so calls go through the Proxy
        val wallet = object : PrefetchAgreementWalletInterface.Stub() {
            // Answers "binding-1" only to a request naming getDeviceBindingDetails and "?" to
            // anything else, so a stored "?" would reveal a wrong request.
            override fun processRequest(request: String?) =
                if (request!!.contains("getDeviceBindingDetails")) "binding-1" else "?"
            override fun queryLocalInterface(descriptor: String): IInterface? = null
        }
        // A bind intent with this action and package gets the wallet binder above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.amazon.mShop.wallet.PrefetchAgreementWallet").setPackage(mshop),
            ComponentName(mshop, "WalletService"), wallet)
        val prefs = app.getSharedPreferences("AMAZON_DEVICE_DETAILS_FILE", 0)
        for ((version, expected) in listOf("26.22.0.100" to "binding-1", "26.21.0.100" to "")) {
            // Installing again each round replaces the mshop version the bridge sees.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = mshop; versionName = version })
            // The preferences are cleared so await sees only this round's write; an empty string
            // is non-null, so await returns it.
            prefs.edit().clear().commit()
            APayBridge(BridgeComponents(app, null)).amazonPayInit()
            assertEquals(version, expected, await { prefs.getString("AMAZON_DEVICE_DETAILS", null) })
        }
        val workManager = WorkManager.getInstance(app)
        for (type in listOf("MetricEvent", "CrashEvent")) {
            // Each unique work name is "EventsPublisherWorker" followed by the event type.
            assertTrue(type, workManager.getWorkInfosForUniqueWork("EventsPublisherWorker$type").get().isNotEmpty())
        }
    }
}
