package com.amazon.android.apay.commonlibrary.commonlib

import PrefetchAgreementWallet.PrefetchAgreementWalletInterface
import android.content.pm.PackageInfo
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.commonlib.service.WalletServiceConnection
import com.amazon.android.apay.commonlibrary.instrumentationlib.logger.KuberMetricEventsLogger
import java.io.File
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
    fun newerMajorFetchesDetailsAndDisconnectClearsService() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        KuberMetricEventsLogger.clear()
        // 27.1: a minor below 22 passes when the major is past 26
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply { packageName = "in.amazon.mShop.android.shopping"; versionName = "27.1.0.0" })
        val connection = WalletServiceConnection(app)
        connection.onServiceConnected(null, object : PrefetchAgreementWalletInterface.Stub() {
            override fun processRequest(request: String?) = "binding-27"
        })
        assertEquals("binding-27",
            app.getSharedPreferences("AMAZON_DEVICE_DETAILS_FILE", 0).getString("AMAZON_DEVICE_DETAILS", null))

        connection.onServiceDisconnected(null)
        assertNull(WalletServiceConnection.walletService)
        assertFalse(WalletServiceConnection.connected)
        assertTrue(File(app.filesDir, "MetricEvent").listFiles()!!.any { it.readText().contains("boundOnServiceDisConnected") })
    }
}
