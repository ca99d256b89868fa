package com.amazon.android.apay.commonlibrary.interfaces.model

/**
 * The remote configuration's app id, and the asset holding its default and that asset's encoding.
 */
class AppConfigRequestMetaData(val appId: String, val filename: String, val encoding: String)
