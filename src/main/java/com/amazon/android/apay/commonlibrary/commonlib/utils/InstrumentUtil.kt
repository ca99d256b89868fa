package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.Context
import com.amazon.android.apay.commonlibrary.instrumentationlib.logger.CrashEventsLogger
import com.amazon.android.apay.commonlibrary.instrumentationlib.logger.KuberMetricEventsLogger
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import org.json.JSONObject

/**
 * Holds the loggers created by init. The overloads without a context go through these nullable
 * fields and log nothing until init has run.
 */
object InstrumentUtil {
    private var metricLogger: KuberMetricEventsLogger? = null
    private var crashLogger: CrashEventsLogger? = null

    /**
     * Adds a metric event through a logger created for the given context
     *
     * @param event The event that is ... you know, that happened
     * @param operationName The operation that we're performing
     * @param context The context used to create the logger
     * @param reasonCode The reason code for the event
     * @param stackTrace The stack trace as a string
     */
    @JvmStatic
    @JvmOverloads
    fun addMetricEvent(event: String, operationName: String, context: Context, reasonCode: String? = null, stackTrace: String? = null) {
        // Gets its logger from getInstance on every call instead of using the stored field, and
        // builds client data with no merchant id.
        val metricLogger = KuberMetricEventsLogger.getInstance(createClientSdkData(context,null))
        // Reason and stack trace are sent only when both are non-empty. Otherwise the event goes
        // out with just its name and operation.
        if (reasonCode != null && reasonCode.isNotEmpty() && stackTrace != null && stackTrace.isNotEmpty()) {
            metricLogger.addMetricEvent(event, operationName, reasonCode,stackTrace)
        } else {
            metricLogger.addMetricEvent(event, operationName)
        }
    }

    @JvmStatic
    fun init(context: Context,merchantId: String){
        // Calling init again replaces both stored loggers.
        metricLogger = KuberMetricEventsLogger.getInstance(createClientSdkData(context, merchantId))
        crashLogger = CrashEventsLogger(createClientSdkData(context, merchantId))
    }

    @JvmStatic
    fun initWithReset(context: Context, merchantId: String) {
        // Both logger classes are cleared before init creates the loggers that get stored.
        KuberMetricEventsLogger.clear()
        CrashEventsLogger.clear()
        init(context, merchantId)
    }

    /**
     * Log a crash event
     *
     * @param stitchingId The stitching id that will help us nail down an execution to a specific user
     */
    @JvmOverloads
    fun logCrashEvents(throwable: Throwable, stitchingId: String? = null) {
        // Does nothing when init has not been called.
        crashLogger?.logCrashEvent( throwable, stitchingId )
    }

    private fun createClientSdkData(context: Context, merchantId: String?): ClientSdkData {
        // The merchant id becomes JSON metadata, e.g. "M1" gives {"MerchantId":"M1"}. No id gives
        // null metadata.
        val metadata = if (merchantId != null) {
            JSONObject().apply { put("MerchantId", merchantId) }.toString()
        } else {
            null
        }


        return ClientSdkData("YOUR_CLIENT_SDK_ID", context,"com.amazon.android.apay.commonlibrary", "L.1.3.5", metadata)
    }


    /**
     * Adds a metric event
     *
     * @param event The event that is ... you know, that happened
     * @param operationName The operation that we're performing
     * @param stitchingId The stitching id that will help us nail down an execution to a specific user
     */
    @JvmStatic
    @JvmOverloads
    fun addMetricEvent(event: String, operationName: String, stitchingId: String? = null) {
        // Does nothing before init.
        metricLogger?.addMetricEvent(event, operationName, stitchingId)
    }

    /**
     * Adds a metric event including reason and stack trace
     *
     * @param event The event that is ... you know, that happened
     * @param operationName The operation that we're performing
     * @param reasonCode The reason code for the event
     * @param stackTrace The stack trace as a string
     * @param stitchingId The stitching id that will help us nail down an execution to a specific user
     */
    @JvmStatic
    @JvmOverloads
    fun addMetricEvent(event: String, operationName: String, reasonCode: String, stackTrace: String, stitchingId: String? = null) {
        metricLogger?.addMetricEvent(event, operationName, reasonCode, stackTrace, stitchingId)
    }
}
