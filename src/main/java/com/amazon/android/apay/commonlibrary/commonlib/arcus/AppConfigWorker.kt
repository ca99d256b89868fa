/*
 * Runs as a WorkManager job that reads the merchant ID through RemoteConfigLoader, loads that
 * merchant's remote configuration and starts a sync whose results go to a ConfigSyncListener.
 */
package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.amazon.android.apay.commonlibrary.commonlib.utils.RemoteConfigLoader

/**
 * Background Worker class to sync remote configurations stored in Arcus service
 */
class AppConfigWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            val merchantId: String = RemoteConfigLoader.getMerchantId(context)
            val remoteConfiguration = RemoteConfigLoader.loadRemoteConfig(context, merchantId)

            remoteConfiguration.sync(ConfigSyncListener(context))
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}
