package com.amazon.android.apay.commonlibrary.instrumentationlib.logger

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.LogFileRotator
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.SecurityProviderScheduler
import com.amazon.android.apay.commonlibrary.instrumentationlib.worker.EventsPublisherWorker
import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.EventFileWriter
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import org.json.JSONObject

/**
 * Writes one event type's events as JSON lines, keeps its folder to MAX_FILE_COUNT files and
 * enqueues EventsPublisherWorker to upload them. An active file that reaches maxFileSize bytes
 * is rotated to ".log" at once (0 rotates after every event).
 */
internal class EventsRecorder(
    private val clientSdkData: ClientSdkData,
    private val eventType: String,
    private val maxFileSize: Long
) {
    private val fileWriter = EventFileWriter(clientSdkData.context)
    private val workManager = WorkManager.getInstance(clientSdkData.context)

    init {
        // Refreshes the TLS provider before uploads; only the first getInstance enqueues it.
        SecurityProviderScheduler.getInstance(clientSdkData)
        // Also uploads files left by an earlier run, such as a crash that ended the process.
        publish()
    }

    @Synchronized
    fun record(event: JSONObject) {
        val fileName = fileWriter.appendEvent(eventType, event.toString())
        if (fileWriter.getFileSize(fileName, eventType) >= maxFileSize) {
            LogFileRotator.convertToLog(fileWriter, fileName, eventType)
        }
        LogFileRotator.deleteOldestFile(fileWriter.getFileList(eventType), fileWriter, MAX_FILE_COUNT, eventType)
        publish()
    }

    private fun publish() {
        val inputData = Data.Builder()
            .putString("clientId", clientSdkData.clientSdkId)
            .putString("event", eventType)
            .putString("clientSdkVersion", clientSdkData.clientSdkVersion)
            .putString("clientSdkName", clientSdkData.clientSdkName)
            .putString("clientAdditionalMetadata", clientSdkData.clientAdditionalMetadata)
            .build()
        val workRequest = OneTimeWorkRequest.Builder(EventsPublisherWorker::class.java)
            .setInputData(inputData)
            .build()
        // KEEP: while an upload for this event type is pending or running, a new request is
        // dropped; the next event enqueues again once it has finished.
        workManager.enqueueUniqueWork("EventsPublisherWorker$eventType", ExistingWorkPolicy.KEEP, workRequest)
    }

    companion object {
        private const val MAX_FILE_COUNT = 10
    }
}
