package com.amazon.android.apay.commonlibrary.commonlib

import PrefetchAgreementWallet.PrefetchAgreementWalletInterface
import android.content.pm.PackageInfo
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.commonlib.service.WalletServiceConnection
import com.amazon.android.apay.commonlibrary.instrumentationlib.logger.KuberMetricEventsLogger
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletServiceConnectionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun newerMajorFetchesDetailsOffTheMainThreadAndDisconnectClearsService() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        KuberMetricEventsLogger.clear()
        // 27.1: a minor below 22 passes when the major is past 26
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply { packageName = "in.amazon.mShop.android.shopping"; versionName = "27.1.0.0" })
        val connection = WalletServiceConnection(app)
        // A slow fetch: the connect callback, on the main thread, returns before it ends
        val release = CountDownLatch(1)
        // The binder is handed straight to the callback; a null component name is enough here.
        connection.onServiceConnected(null, object : PrefetchAgreementWalletInterface.Stub() {
            override fun processRequest(request: String?) = "binding-27".also { release.await(5, TimeUnit.SECONDS) }
        })
        val prefs = app.getSharedPreferences("AMAZON_DEVICE_DETAILS_FILE", 0)
        // Still null while processRequest blocks on the latch. Had the fetch run on this thread,
        // onServiceConnected would only have returned after the 5 s wait, with the value already
        // stored.
        assertNull(prefs.getString("AMAZON_DEVICE_DETAILS", null))
        release.countDown()
        // Polls up to 500 times at 10 ms each, about 5 s, for the background write to land.
        repeat(500) { if (prefs.getString("AMAZON_DEVICE_DETAILS", null) == null) Thread.sleep(10) }
        assertEquals("binding-27", prefs.getString("AMAZON_DEVICE_DETAILS", null))

        connection.onServiceDisconnected(null)
        // Both fields are static, so they are read on the class, not on the connection instance.
        assertNull(WalletServiceConnection.walletService)
        assertFalse(WalletServiceConnection.connected)
        assertTrue(File(app.filesDir, "MetricEvent").listFiles()!!.any { it.readText().contains("boundOnServiceDisConnected") })
    }
}
