/*
 * Keeps one scheduler per holder through SingletonHolder, and building that scheduler enqueues
 * SecurityProviderWorker as unique work. It also holds a random UUID that getUuid returns.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import com.amazon.android.apay.commonlibrary.instrumentationlib.worker.SecurityProviderWorker
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import java.util.UUID

class SecurityProviderScheduler(clientSdkData: ClientSdkData) {
    companion object : SingletonHolder<SecurityProviderScheduler, ClientSdkData>(::SecurityProviderScheduler)
    /**
     * The value is made once per instance, so it stays the same until the holder is cleared.
     */
    private val uuid = UUID.randomUUID().toString()
    private val workManager = WorkManager.getInstance(clientSdkData.context)

    init {
        enqueueWorker(SecurityProviderWorker::class.java)
    }

    fun getUuid(): String = uuid

    fun enqueueWorker(workerClass: Class<out Worker>) {
        val workRequest = OneTimeWorkRequest.Builder(workerClass)
            .build()
        // With a fixed unique name and REPLACE, each new request cancels a pending one of the same
        // name.
        workManager.enqueueUniqueWork(
            "GooglePlayServices" + "SecurityProviderWorker",
            ExistingWorkPolicy.REPLACE,
            workRequest
        )
    }
}
