package com.amazon.android.apay.commonlibrary.interfaces.internal

import android.app.Activity
import android.content.Intent
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayCallback

/**
 * Role plugin that links Amazon Pay and signs out; its class name is the string ApaySDKAuthRole.
 */
interface SDKAuthRole {
    fun startAuth(
        additionalAuthScopes: List<String>,
        clientId: String,
        codeChallenge: String,
        activity: Activity,
        launchCode: Int
    )

    fun getAuthorizationIntent(request: AmazonPayAuthorizationRequest, activity: Activity): Intent

    fun signOut(clientId: String, activity: Activity, callback: AmazonPayCallback)
}
