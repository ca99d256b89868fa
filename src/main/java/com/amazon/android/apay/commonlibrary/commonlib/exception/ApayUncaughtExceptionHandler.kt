package com.amazon.android.apay.commonlibrary.commonlib.exception

import android.app.Activity
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil

/**
 * Logs an uncaught exception as a crash event for the activity's stitching id, then hands it on
 * to the default handler that was set when this one was built.
 */
class ApayUncaughtExceptionHandler(activity: Activity, stitchingId: String?) : Thread.UncaughtExceptionHandler {
    private var activity: Activity? = activity
    var stitchingId: String? = stitchingId
    var prevDefaultExceptionHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
        private set

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            InstrumentUtil.logCrashEvents(e, stitchingId)
        } finally {
            prevDefaultExceptionHandler?.uncaughtException(t, e)
        }
    }

    /**
     * Drops the activity and the previous handler; callers read getPrevDefaultExceptionHandler first.
     */
    fun tearDown() {
        activity = null
        prevDefaultExceptionHandler = null
    }
}
