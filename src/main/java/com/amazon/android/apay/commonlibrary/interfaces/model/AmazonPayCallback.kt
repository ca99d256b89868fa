package com.amazon.android.apay.commonlibrary.interfaces.model

import android.os.Bundle

/**
 * Told the result of an asynchronous SDK call such as sign-out.
 */
interface AmazonPayCallback {
    fun onSuccess(result: Bundle?)

    fun onError(error: AmazonPayError)
}
