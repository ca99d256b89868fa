package com.amazon.android.apay.commonlibrary.interfaces.internal

import android.app.Activity
import android.content.Context
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest

/**
 * Role plugin that opens a transaction's pay URL; its class name is the string ApaySDKBrowsingRole.
 */
interface SDKBrowsingRole {
    /**
     * @return the intent to launch under "Intent" and its launch options under "Options"
     */
    fun getBrowsingIntent(transactionRequest: AmazonPayTransactionRequest, context: Context): Map<String, Any>

    fun startBrowsing(transactionRequest: AmazonPayTransactionRequest, activityContext: Activity, requestCode: Int)
}
