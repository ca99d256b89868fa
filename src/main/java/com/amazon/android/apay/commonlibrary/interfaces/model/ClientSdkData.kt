package com.amazon.android.apay.commonlibrary.interfaces.model

import android.content.Context

/**
 * Identifies the SDK whose events are logged and uploaded.
 */
class ClientSdkData(
    val clientSdkId: String,
    val context: Context,
    val clientSdkName: String,
    val clientSdkVersion: String,
    val clientAdditionalMetadata: String?
)
