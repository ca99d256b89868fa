package com.amazon.android.apay.commonlibrary.interfaces.model

/**
 * A request for payment metadata; data carries MERCHANT_ID.
 */
class AmazonPayTransactionMetadataRequest(val data: Map<String, Any>?)
