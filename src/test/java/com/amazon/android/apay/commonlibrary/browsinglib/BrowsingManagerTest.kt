/*
 * Tests BrowsingManager's two outputs for a transaction request. resolveViewType picks a view
 * type, and buildBrowsingIntent builds the BrowsingRequest it parcels under
 * BrowsingActivityRequest. viewType tells the selection rules apart by the metric events logged
 * under the manager's stitching id. It reads these back as JSON lines from the files in
 * filesDir/MetricEvent. Each test starts with a test WorkManager and InstrumentUtil reset for
 * merchant M1.
 */
package com.amazon.android.apay.commonlibrary.browsinglib

import android.content.Context
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity
import com.amazon.android.apay.commonlibrary.browsinglib.manager.BrowsingManager
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrowsingManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        InstrumentUtil.initWithReset(context, "M1")
    }

    /** The view type and the metric events recorded under the manager's stitching id: they tell the rules apart. */
    private fun viewType(url: String, data: Map<String, Any>? = null): Pair<String, List<String>> {
        val manager = BrowsingManager()
        val result = manager.resolveViewType(AmazonPayTransactionRequest(url, data), context, "M1")
        // Whatever view type is picked, the returned intent must still target BrowsingActivity.
        assertEquals(BrowsingActivity::class.java.name, result.second.component!!.className)
        // Events from earlier calls in the same run share the folder, so only lines whose
        // stitchingId matches this manager are kept.
        val events = File(context.filesDir, "MetricEvent").listFiles()!!.flatMap { it.readLines() }.map(::JSONObject)
            .filter { it.optString("stitchingId") == manager.stitchingId }.map { it.getString("eventName") }
        return result.first to events
    }

    @Test
    fun viewTypeChoice() {
        // An explicit WEB_BROWSER view type and browserRedirect=true both give CCT with the single
        // ViewTypeCCT event and no mShop check.
        val explicit = "CCT" to listOf("ViewTypeCCT")
        assertEquals(explicit, viewType("https://pay.example/p", mapOf("VIEW_TYPE" to "WEB_BROWSER")))
        assertEquals(explicit, viewType("https://pay.example/auth_sp?browserRedirect=true"))
        // No mShop app: the check runs and falls back to CCT.
        val fallback = "CCT" to listOf("ArcusConfigFalse", "MshopWalletContainerNotPresent", "ViewTypeCCTFallback")
        // browserRedirect=1 gives the same result and events as VIEW_TYPE APP, so only the value
        // true takes the direct CCT path.
        assertEquals(fallback, viewType("https://pay.example/auth_sp?browserRedirect=1"))
        assertEquals(fallback, viewType("https://pay.example/p", mapOf("VIEW_TYPE" to "APP")))
    }

    @Test
    fun browsingIntentAppendsStitchingIdOnlyToAnExistingQuery() {
        val manager = BrowsingManager()
        fun built(url: String, data: Map<String, Any>?) = manager.buildBrowsingIntent(context,
            AmazonPayTransactionRequest(url, data)).getParcelableExtra("BrowsingActivityRequest", BrowsingRequest::class.java)!!

        val withQuery = built("https://pay.example/p?a=1", mapOf("MERCHANT_ID" to "M1"))
        // With an existing query the stitching id is joined with an ampersand; without one the URL
        // is kept exactly as given.
        assertEquals("https://pay.example/p?a=1&stitchingId=${manager.stitchingId}", withQuery.payUrl)
        assertEquals("M1", withQuery.merchantId)
        val plain = built("https://pay.example/p", null)
        assertEquals("https://pay.example/p", plain.payUrl)
        // With null data there is no MERCHANT_ID, so the merchant id falls back to the app's
        // package name.
        assertEquals(context.packageName, plain.merchantId)
    }
}
