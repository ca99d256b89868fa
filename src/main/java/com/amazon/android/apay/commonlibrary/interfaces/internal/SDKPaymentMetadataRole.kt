package com.amazon.android.apay.commonlibrary.interfaces.internal

import android.app.Activity
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest

/**
 * Role plugin that gives payment metadata; its class name is the string ApaySDKPaymentMetadataRole.
 */
interface SDKPaymentMetadataRole {
    fun fetchPaymentMetadata(request: AmazonPayTransactionMetadataRequest, activity: Activity): String
}
