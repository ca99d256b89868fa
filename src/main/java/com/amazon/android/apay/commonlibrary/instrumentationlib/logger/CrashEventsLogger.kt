package com.amazon.android.apay.commonlibrary.instrumentationlib.logger

import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.SingletonHolder
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import org.json.JSONObject

/**
 * Writes crash events to the "CrashEvent" folder, one JSON line per crash. Each crash's file is
 * rotated to ".log" at once, so the worker uploads it without waiting.
 */
class CrashEventsLogger(clientSdkData: ClientSdkData) {
    companion object : SingletonHolder<CrashEventsLogger, ClientSdkData>(::CrashEventsLogger) {
        private const val EVENT_TYPE = "CrashEvent"
    }

    private val recorder = EventsRecorder(clientSdkData, EVENT_TYPE, 0)

    fun logCrashEvent(throwable: Throwable, stitchingId: String?) {
        recorder.record(JSONObject().apply {
            put("exceptionClass", throwable.javaClass.name)
            put("message", throwable.message)
            put("stackTrace", throwable.stackTraceToString())
            put("stitchingId", stitchingId)
            put("timestamp", System.currentTimeMillis())
        })
    }
}
