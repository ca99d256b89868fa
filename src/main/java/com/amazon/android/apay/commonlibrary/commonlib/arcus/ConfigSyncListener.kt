/*
 * Turns configuration sync results into a schedule for one periodic AppConfigWorker job named
 * "AppConfigWorker". A modified configuration re-enqueues the job with the period read from its
 * syncInterval field. A failure, or a throttle longer than the minimum period, cancels the job, so
 * no later syncs run until the job is enqueued again.
 */
package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkRequest
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback
import java.util.concurrent.TimeUnit

/**
 * A class that implements a callback to listen for results from a sync operation over configuration data
 */
class ConfigSyncListener(val context: Context) : ConfigurationSyncCallback {
    val workManagerHolder = WorkManagerHolder(context)

    override fun onConfigurationModified(configuration: Configuration) {
        // A missing JSON object or a missing syncInterval key falls back to the minimum period,
        // e.g. {"syncInterval": 3600000} gives a one-hour period.
        val interval: Long = configuration.asJsonObject?.optLong(
            "syncInterval",
            PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS
        ) ?: PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS

        val workRequest = PeriodicWorkRequest.Builder(
            AppConfigWorker::class.java,
            interval, TimeUnit.MILLISECONDS,
        )
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build())
            .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
            .build()

        // REPLACE swaps any job of this name for the new interval instead of keeping the old
        // schedule.
        workManagerHolder.workManager.enqueueUniquePeriodicWork(
            "AppConfigWorker",
            ExistingPeriodicWorkPolicy.REPLACE,
            workRequest
        )
    }

    override fun onFailure(ex: Exception) {
        workManagerHolder.workManager.cancelUniqueWork("AppConfigWorker")
    }

    override fun onConfigurationUnmodified(configuration: Configuration) {}

    override fun onThrottle(waitPeriodMillis: Long) {
        // Shorter throttle waits leave the current schedule in place.
        if (waitPeriodMillis > PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
            workManagerHolder.workManager.cancelUniqueWork("AppConfigWorker")
        }
    }
}
