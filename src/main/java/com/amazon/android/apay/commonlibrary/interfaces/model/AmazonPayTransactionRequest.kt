package com.amazon.android.apay.commonlibrary.interfaces.model

/**
 * A transaction to run on the pay URL. data carries optional keys such as MERCHANT_ID, VIEW_TYPE
 * and CUSTOM_TAB_TOOLBAR_COLOR.
 */
class AmazonPayTransactionRequest(val paymentUrl: String, val data: Map<String, Any>?)
