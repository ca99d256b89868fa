/*
 * Checks the instrumentation layer under Robolectric. It covers five cases: a metric event is
 * written as a JSON file and queues one publish request; a crash in BrowsingActivity is recorded
 * and passed to the earlier handler; the security-provider refresh fails without Play Services; a
 * reinstalled provider moves to the front of the list; and log rotation trims a directory to its
 * maximum. setUp must run first, because logging an event queues EventsPublisherWorker requests
 * through the test WorkManager.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity
import com.amazon.android.apay.commonlibrary.browsinglib.manager.BrowsingManager
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.LogFileRotator
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.SecurityProviderScheduler
import com.amazon.android.apay.commonlibrary.instrumentationlib.worker.EventsPublisherWorker
import com.amazon.android.apay.commonlibrary.instrumentationlib.worker.SecurityProviderWorker
import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.EventFileWriter
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.security.Provider
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class InstrumentationTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The test WorkManager must exist before InstrumentUtil is set up, since every logged
        // event enqueues work on it.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // "M1" is the merchant id that comes back as the clientAdditionalMetadata JSON checked in
        // the metric test.
        InstrumentUtil.initWithReset(context, "M1")
    }

    /** EventsPublisherWorker requests for metric events, by id. */
    private fun metricPublishes() =
        WorkManager.getInstance(context).getWorkInfosByTag(EventsPublisherWorker::class.java.name).get()
            .associate { it.id to WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(it.id.toString())!!.input }
            .filterValues { it.getString("event") == "MetricEvent" }

    @Test
    fun metricEventIsWrittenAndItsUploadEnqueued() {
        // Publish requests queued before the event, for example during setUp, are recorded so the
        // diff below isolates the request for this one event.
        val before = metricPublishes().keys
        InstrumentUtil.addMetricEvent("OnCreateCalled", "BrowsingActivity", "S1")
        // single() also asserts that exactly one file was written to the MetricEvent directory.
        val event = JSONObject(File(context.filesDir, "MetricEvent").listFiles()!!.single().readText())
        assertEquals(listOf("OnCreateCalled", "BrowsingActivity", "S1"),
            listOf("eventName", "operationName", "stitchingId").map { event.getString(it) })
        // Dropping the earlier ids and then calling single() fails if logging queued no metric
        // publish or more than one.
        val added = metricPublishes().filterKeys { it !in before }.values.single()
        // The input data holds the client identity plus the merchant id from setUp, which is
        // encoded as a JSON string.
        assertEquals(mapOf("clientId" to "YOUR_CLIENT_SDK_ID", "event" to "MetricEvent",
            "clientSdkVersion" to "L.1.3.5", "clientSdkName" to "com.amazon.android.apay.commonlibrary",
            "clientAdditionalMetadata" to "{\"MerchantId\":\"M1\"}"), added.keyValueMap)
    }

    @Test
    fun uncaughtExceptionInBrowsingActivityIsLoggedAndHandedOn() {
        // The JVM-wide default handler is saved here and restored in finally, so later tests do
        // not inherit the recording handler.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        // Collects what gets handed on; creating BrowsingActivity is expected to wrap this handler
        // with its own.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        try {
            val intent = BrowsingManager().buildBrowsingIntent(context,
                AmazonPayTransactionRequest("https://pay.example/pay", mapOf("MERCHANT_ID" to "M1")))
            // Only create() is run, so the crash handling must already be installed once the
            // activity is created.
            Robolectric.buildActivity(BrowsingActivity::class.java, intent).create()
            val crash = IllegalStateException("boom")
            // Calls the now-default handler directly on the test thread, so no thread actually
            // dies and the assertions run right after.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            // The wrapping handler must forward the very same throwable, exactly once.
            assertEquals(listOf(crash), handedOn)
            // single() requires exactly one CrashEvent file, and its "message" field must be the
            // exception's message.
            val file = File(context.filesDir, "CrashEvent").listFiles()!!.single()
            assertEquals("boom", JSONObject(file.readText()).getString("message"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun securityProviderRefreshFailsWithoutPlayServices() {
        // Resets the singleton so getInstance schedules again, instead of returning an instance
        // left by another test.
        SecurityProviderScheduler.clear()
        SecurityProviderScheduler.getInstance(ClientSdkData("id", context, "name", "1", null))
        val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("GooglePlayServicesSecurityProviderWorker").get()
        // Exactly one run is expected under that unique name, and it must end FAILED.
        assertEquals(listOf(WorkInfo.State.FAILED), infos.map { it.state })
    }

    @Test
    fun reinstalledSecurityProviderComesFirst() {
        // addProvider appends, so the provider starts at the end of the list; the test then
        // expects it at index 0.
        Security.addProvider(object : Provider("GmsCore_OpenSSL", "1.0", "updated provider") {})
        try {
            // Builds the worker and calls reinstallSecurityProvider directly, without going
            // through doWork.
            TestListenableWorkerBuilder.from(context, SecurityProviderWorker::class.java).build().reinstallSecurityProvider()
            assertEquals("GmsCore_OpenSSL", Security.getProviders()[0].name)
        } finally {
            // Removing the provider in finally keeps the process-wide provider list as it was for
            // later tests.
            Security.removeProvider("GmsCore_OpenSSL")
        }
    }

    @Test
    fun rotatorDeletesTheOldestFileOnlyOverTheMaximum() {
        val writer = EventFileWriter(context)
        // Zero-padding to 16 digits makes text order equal numeric order. The list runs 10 down to
        // 0 (11 names, descending), so the oldest file must be found by sorting rather than by
        // position; "0000000000000000_x.log" sorts first.
        val names = (10 downTo 0).map { "%016d_x.log".format(it) }
        names.forEach { File(File(context.filesDir, "T").apply { mkdirs() }, it).writeText("") }
        // There are 11 files against a maximum of 10, so exactly one file, the lowest-sorted,
        // should go.
        LogFileRotator.deleteOldestFile(names.toMutableList(), writer, 10, "T")
        // The expected list is the sorted names minus the first, so getFileList must also return
        // its names sorted.
        assertEquals(names.sorted().drop(1), writer.getFileList("T"))
        // At exactly 10 files the directory is no longer over the maximum, so nothing more is
        // deleted.
        LogFileRotator.deleteOldestFile(writer.getFileList("T"), writer, 10, "T")
        assertEquals(10, writer.getFileList("T").size)
    }
}
