package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context
import androidx.work.WorkManager

/**
 * Holds the WorkManager instance for the given context.
 */
class WorkManagerHolder(val context: Context) {

    /**
     * WorkManager.getInstance returns one process-wide instance, whichever context is passed.
     */
    val workManager: WorkManager = WorkManager.getInstance(context)

}
