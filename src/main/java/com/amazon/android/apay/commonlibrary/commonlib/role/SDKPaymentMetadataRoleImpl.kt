package com.amazon.android.apay.commonlibrary.commonlib.role

import android.app.Activity
import android.content.Context
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKPaymentMetadataRole
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest

/**
 * Payment metadata role: the device binding details that WalletServiceConnection stored.
 */
class SDKPaymentMetadataRoleImpl : SDKPaymentMetadataRole {

    /**
     * Returns the stored device binding details, or "" when none were stored.
     */
    override fun fetchPaymentMetadata(request: AmazonPayTransactionMetadataRequest, activity: Activity): String {
        val sharedPreferences = activity.getSharedPreferences("AMAZON_DEVICE_DETAILS_FILE", Context.MODE_PRIVATE)
        return sharedPreferences.getString("AMAZON_DEVICE_DETAILS", "") ?: ""
    }
}
