/*
 * Covers the remote configuration side. AppConfigManager opens the connection and sets the device
 * attributes. ConfigSyncListener starts and stops the unique AppConfigWorker work. The worker
 * syncs on its own, and the view type falls back to CCT when mShop's payment renderer carries a
 * foreign signature. Every test gets a fresh test WorkManager before it runs.
 */
package com.amazon.android.apay.commonlibrary.commonlib

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import androidx.work.ListenableWorker
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.browsinglib.manager.BrowsingManager
import com.amazon.android.apay.commonlibrary.commonlib.arcus.AppConfigWorker
import com.amazon.android.apay.commonlibrary.commonlib.arcus.ConfigSyncListener
import com.amazon.android.apay.commonlibrary.commonlib.manager.AppConfigManager
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppConfigManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val appId = "arn:aws:remote-config:us-west-2:YOUR_ACCOUNT_ID:appConfig:YOUR_APP_CONFIG_ID"
    private lateinit var workManager: WorkManager

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        workManager = WorkManager.getInstance(app)
        // The stand-in keeps its manager for the whole run, and only a manager's first sync reports a change
        (RemoteConfigurationManager::class.java.getDeclaredField("MANAGERS")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The states of the work under the unique name AppConfigWorker; get() blocks until the query
     * returns.
     */
    private fun states() = workManager.getWorkInfosForUniqueWork("AppConfigWorker").get().map { it.state }

    /**
     * The attributes the connection set on the manager for this app id.
     */
    private fun attributes() = RemoteConfigurationManager.getInstance(appId).openAttributes().allAttributes

    @Test
    fun arcusConnectionSchedulesSyncThatListenerCancels() {
        AppConfigManager().createArcusConnection(app, "M1")
        assertTrue(states().toString(), State.ENQUEUED in states())
        assertEquals("M1", attributes()["merchant_id"])
        assertEquals(false, attributes()["is_mshop"])
        // With no sync result applied, the config data must still report isSuperSDKEnabled as
        // true.
        assertTrue(AppConfigManager().getConfigData(app, "M1").getBoolean("isSuperSDKEnabled"))

        val listener = ConfigSyncListener(app)
        // A throttle of exactly 900000 ms keeps the work, while 900001 cancels every item, so the
        // limit is strictly greater than 900000.
        listener.onThrottle(900000L)
        assertFalse(State.CANCELLED in states())
        listener.onThrottle(900001L)
        assertTrue(states().all { it == State.CANCELLED })
        // A modified configuration enqueues the work again, and a later failure cancels all of it.
        listener.onConfigurationModified(RemoteConfigurationManager.getInstance(appId).openConfiguration())
        assertTrue(State.ENQUEUED in states())
        listener.onFailure(Exception("sync failed"))
        assertTrue(states().all { it == State.CANCELLED })
    }

    @Test
    fun workerSyncsWithStoredMerchantId() {
        // The worker gets no input data, so the merchant id it syncs with must come from the
        // lpaconfig preferences.
        app.getSharedPreferences("lpaconfig", 0).edit().putString("merchant_id", "M2").commit()
        // TestWorkerBuilder builds the worker outside WorkManager's queue, so doWork runs here and
        // its result can be compared directly.
        val worker = TestWorkerBuilder.from(app, AppConfigWorker::class.java, Executors.newSingleThreadExecutor()).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertEquals("M2", attributes()["merchant_id"])
    }

    @Test
    fun viewTypeIsCctWhenMshopRendererHasForeignSignature() {
        val mshop = "in.amazon.mShop.android.shopping"
        val pm = shadowOf(app.packageManager)
        // The renderer intent resolves to the mShop package, which is installed with a version
        // name and a signing key. The signature is the only part made foreign, and the view type
        // must still come out as CCT.
        pm.addResolveInfoForIntent(
            Intent("com.amazon.mShop.kuber.rendering.activity.PaymentRenderingService", Uri.parse("apay_wallet_intent://pay")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = mshop; name = "Renderer" } })
        pm.installPackage(PackageInfo().apply {
            packageName = mshop
            versionName = "27.0.0.0"
            signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("0102"))) }
        })
        val request = AmazonPayTransactionRequest("https://pay.example/p", mapOf("MERCHANT_ID" to "M1"))
        assertEquals("CCT", BrowsingManager().resolveViewType(request, app, "M1").first)
    }
}
