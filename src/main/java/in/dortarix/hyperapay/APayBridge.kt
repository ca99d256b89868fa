/*
 * Exposes Amazon Pay SDK calls to a web view's JavaScript and reports results by invoking named
 * callbacks in the DUI web view. For a charge, amazonPayProcessCharge stores the callback name and
 * launches the SDK transaction intent with request code 112. onActivityResult later matches that
 * code and sends the returned extras to the stored callback. Linking stores the authorization
 * callback, launches the authorization intent with code 111 and returns the code verifier at once;
 * the link outcome arrives later through duiAmazonLinkStatus. Failures are logged through the
 * tracker interface and usually answered with a placeholder value.
 */
package `in`.dortarix.hyperapay

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface

import com.amazon.android.amazonpay.api.AmazonPay
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest

import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager

import java.io.IOException

import org.json.JSONObject

class APayBridge(bridgeComponents: BridgeComponents) : HyperBridge(bridgeComponents) {
    /**
     * Read by onActivityResult to answer a charge; each amazonPayProcessCharge call overwrites it,
     * so only the latest charge's callback gets the result.
     */
    private var amazonPayProcessCallback: String? = ""
    /**
     * Written by linkAmazonPay and read by duiAmazonLinkStatus, so a status reported before any
     * link call goes to this initial value.
     */
    private var amazonLinkCallback: String? = ""
    /**
     * Used both when launching the charge intent and when matching the result in onActivityResult;
     * the two uses must agree for the result to reach JavaScript.
     */
    private var amazonProcessChargeCode = 112

    @JavascriptInterface
    fun amazonPayInit() {
        // Initialisation runs off the calling thread, and any exception is only logged; nothing
        // reports back to JavaScript.
        ExecutorManager.runOnBackgroundThread {
            try {
                AmazonPay.init(null, bridgeComponents.context)
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                    interfaceName,
                    "action",
                    "system",
                    "amazon_utils",
                    "amazonPayInit exception",
                    e
                )
            }
        }
    }

    @JavascriptInterface
    fun amazonPayProcessCharge(
        url: String?,
        sellerID: String?,
        cb: String?
    ) {
        // A null seller ID becomes an empty string, so the tracker payload and the MERCHANT_ID
        // header always receive a string.
        val sellerId = sellerID ?: ""
        try {
            // Stored before any check, so the callback is recorded even when this call later
            // fails.
            amazonPayProcessCallback = cb

            val activity = bridgeComponents.activity
            if (activity == null) {
                // Without an activity the SDK intent cannot be built, so the callback gets an
                // empty JSON object and nothing is launched.
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, "{}")
                return
            }
            val methodInfo = JSONObject().apply {
                put("method", "amazonPayProcessCharge")
                put("url", url)
                put("seller_id", sellerId)
            }
            bridgeComponents.trackerInterface.trackLifecycle(
                "hypersdk",
                "info",
                "third_party_sdk",
                "amazon_utils",
                methodInfo.toString()
            )
            // A null url throws here and lands in the catch below, which logs it and returns the
            // placeholder result.
            url?.let {
                val customHeaders = HashMap<String, Any>()
                customHeaders["MERCHANT_ID"] = sellerId
                val amazonPayRequest = AmazonPayTransactionRequest(url, customHeaders)
                val payload = AmazonPay.getTransactionIntent(amazonPayRequest, activity)
                // The payload map's "Intent" entry must be an Intent or the cast throws into the
                // catch below; "Options" may be null.
                bridgeComponents.fragmentHooks.startActivityForResult(
                    payload["Intent"] as Intent,
                    amazonProcessChargeCode,
                    payload["Options"] as Bundle?
                )
            } ?: throw Exception("Url provided is null")
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                interfaceName,
                "api_call",
                "external_sdk",
                "amazon_utils",
                "Process Charge Exception",
                e
            )
            // Placeholder result with empty strings, so the callback still receives a JSON object;
            // a failure while building or sending it is only logged.
            try {
                val returnObj = JSONObject().apply {
                    put("signature", "")
                    put("status", "")
                    put("transactionId", "")
                    put("verificationOperationName", "")
                    put("verificationParameters", "")
                }
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    cb,
                    returnObj.toString()
                )
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                    interfaceName,
                    "api_call",
                    "external_sdk",
                    "amazon_utils",
                    "JSON Exception",
                    e
                )
            }
        }
    }

    @JavascriptInterface
    fun checkAmazonSdk(): Boolean {
        // The class checks run only when api_key.txt is present in the assets; otherwise the
        // answer is false.
        if (checkAmazonApiKey()) {
            try {
                // Class.forName throws if a class is absent from the app, which is caught and
                // yields false; all five classes must load for true.
                Class.forName("com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest")
                Class.forName("androidx.browser.customtabs.CustomTabsIntent")
                Class.forName("com.amazon.android.amazonpay.api.AmazonPay")
                Class.forName("com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest")
                Class.forName("com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest")
                return true
            } catch (e: Exception) {
                return false
            }
        } else return false
    }

    @JavascriptInterface
    fun checkAmazonSdk(cb: String?) {
        // The callback receives the text "true" or "false".
        val isAmazonSdkPresent = checkAmazonSdk()
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, isAmazonSdkPresent.toString())
    }

    @JavascriptInterface
    fun checkAmazonApiKey(): Boolean {
        return try {
            // Lists only the root of the assets folder, so api_key.txt must sit directly there and
            // not in a subfolder.
            val assetList = bridgeComponents.context.resources.assets.list("")
            assetList?.toList()?.contains("api_key.txt") ?: false
        } catch (exception: IOException) {
            bridgeComponents.trackerInterface.trackAndLogException(
                interfaceName,
                "api_call", "external_sdk", "amazon_utils",
                "Check Api Key Exception", exception)
            false
        }
    }

    @JavascriptInterface
    fun linkAmazonPay(sellerID: String?, authorizationCallback: String?, codeVerifierCallback: String?) {
        amazonLinkCallback = authorizationCallback
        // A fresh verifier is made on every call. Its derived challenge goes to Amazon, and the
        // verifier itself is returned to JavaScript.
        val codeVerifier = APayUtils.getCodeVerifier()
        val sellerId = sellerID ?: ""
        val activity = bridgeComponents.activity

        if (activity == null) {
            // A missing activity is reported on the verifier callback, not on the authorization
            // callback.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(codeVerifierCallback, "Activity Context is null")
            return
        }

        try {
            val methodInfo = JSONObject().apply {
                put("method", "linkAmazonPay")
                put("seller_id", sellerId)
            }
            bridgeComponents.trackerInterface.trackLifecycle("hypersdk", "info", "third_party_sdk", "amazon_utils", methodInfo.toString())

            val codeChallenge = APayUtils.generateCodeChallenge(codeVerifier)
            val amazonPayRequest = AmazonPayAuthorizationRequest(sellerId, codeChallenge)
            val payload = AmazonPay.getAuthorizationIntent(amazonPayRequest, activity)
            bridgeComponents.fragmentHooks.startActivityForResult(payload, 111, null)

            // Sent only after the intent has launched. An earlier exception skips this and sends
            // e.toString() to the authorization callback instead.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(codeVerifierCallback, codeVerifier)
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(interfaceName,
                "api_call",
                "external_sdk",
                "amazon_utils",
                "Error linking amazon pay",
                e)
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(authorizationCallback, e.toString())
        }
    }

    @JavascriptInterface
    fun duiAmazonLinkStatus(linkStatus: String?) {
        // Forwards the status to the callback stored by the most recent linkAmazonPay call.
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(amazonLinkCallback, linkStatus)
    }

    @JavascriptInterface
    fun getAmazonpayPaymentMetadata(sellerID: String?, cb: String?) {
        // The metadata request runs on a background thread and its result is passed unchanged to
        // the callback; with no activity the callback gets an empty string.
        ExecutorManager.runOnBackgroundThread {
            val sellerId = sellerID ?: ""
            val activity = bridgeComponents.activity
            activity?.let {
                val customHeaders = HashMap<String, Any>()
                customHeaders["MERCHANT_ID"] = sellerId
                val amazonPayRequest: AmazonPayTransactionMetadataRequest = AmazonPayTransactionMetadataRequest(customHeaders)
                val metadata = AmazonPay.getPaymentMetaData(amazonPayRequest, it)
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, metadata)
                // The let block ends with Unit so it always yields a non-null value, which means
                // the elvis fallback runs only when the activity is null.
                Unit
            } ?: bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, "")
        }
    }

    override fun terminate() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only code 112 is handled. Returning true marks the result as consumed, and false leaves
        // it for other handlers. With org.json, a missing extra or null data drops that key from
        // the JSON.
        if (requestCode == amazonProcessChargeCode) {
            val returnObj = JSONObject().apply {
                put("signature", data?.getStringExtra("signature"))
                put("status", data?.getStringExtra("status"))
                put("transactionId", data?.getStringExtra("transactionId"))
                put("description", data?.getStringExtra("description"))
                put("orderTotalAmount", data?.getStringExtra("orderTotalAmount"))
                put("orderCurrency", data?.getStringExtra("orderCurrency"))
            }
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(amazonPayProcessCallback, returnObj.toString())
            return true
        }
        return false
    }
}
