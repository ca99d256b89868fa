/*
 * Turns metric events into JSON lines and hands them to one EventsRecorder for the "MetricEvent"
 * type, which rotates a file to ".log" once it reaches MAX_FILE_SIZE. Both addMetricEvent
 * overloads end in write, and the shorter one passes a null reason code and stack trace.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.logger

import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.SingletonHolder
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import org.json.JSONObject

/**
 * Writes metric events to the "MetricEvent" folder, one JSON line each; a null field is left out.
 */
class KuberMetricEventsLogger(clientSdkData: ClientSdkData) {
    companion object : SingletonHolder<KuberMetricEventsLogger, ClientSdkData>(::KuberMetricEventsLogger) {
        private const val EVENT_TYPE = "MetricEvent"
        // About 50 KB of events per uploaded file.
        private const val MAX_FILE_SIZE = 50L * 1024
    }

    /**
     * 50L * 1024 is 51200 bytes; the size is checked after each append, so a file rotates on the
     * first event that brings it to that size or more and can run one event past it.
     */
    private val recorder = EventsRecorder(clientSdkData, EVENT_TYPE, MAX_FILE_SIZE)

    fun addMetricEvent(event: String, operationName: String, stitchingId: String? = null) {
        write(event, operationName, null, null, stitchingId)
    }

    fun addMetricEvent(event: String, operationName: String, reasonCode: String, stackTrace: String, stitchingId: String? = null) {
        write(event, operationName, reasonCode, stackTrace, stitchingId)
    }

    private fun write(event: String, operationName: String, reasonCode: String?, stackTrace: String?, stitchingId: String?) {
        recorder.record(JSONObject().apply {
            put("eventName", event)
            put("operationName", operationName)
            put("reasonCode", reasonCode)
            put("stackTrace", stackTrace)
            put("stitchingId", stitchingId)
            put("timestamp", System.currentTimeMillis())
        })
    }
}
