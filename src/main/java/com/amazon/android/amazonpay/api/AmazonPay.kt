package com.amazon.android.amazonpay.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.amazon.android.apay.commonlibrary.commonlib.manager.AppConfigManager
import com.amazon.android.apay.commonlibrary.commonlib.manager.BoundServiceManager
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKAuthRole
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKBrowsingRole
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKPaymentMetadataRole
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayCallback
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic

/**
 * An interface for the Amazon Pay Android SDK.
 */
object AmazonPay {

    /**
     * An implementation of ExecutorService for running asynchronous operations.
     */
    private val exec: ExecutorService = Executors.newFixedThreadPool(2)

    /**
     * The merchant ID of the application being used.
     */
    private var merchantId: String = ""

    /**
     * Pool threads are non-daemon, so shutdown on exit lets submitted tasks finish but accepts no
     * new ones.
     */
    init {
        Runtime.getRuntime().addShutdownHook(Thread {
            exec.shutdown()
        })
    }

    /**
     * Initialize the Amazon Pay Android SDK.
     *
     * @param merchantId The merchant's ID; the package name is used when it is null or blank.
     * @param context Your app's context.
     */
    @JvmStatic
    fun init(merchantId: String? = null, context: Context) {
        // A null or blank merchantId is replaced by the package name here. This does not set the
        // merchantId field, so the first later call with a non-empty id still runs initWithReset.
        InstrumentUtil.init(context, if (merchantId.isNullOrBlank()) getFallbackMerchantId(context) else merchantId)
        // Binding runs on the pool so init returns at once. Any failure stays inside the discarded
        // future.
        exec.submit {
            BoundServiceManager().createBoundServiceConnection(context)
        }
    }

    /**
     * Gets the payment metadata from the payment metadata role plugin.
     *
     * @param amazonPayTransactionMetadataRequest The request with the transaction metadata.
     * @param activity The caller's activity.
     * @return The payment metadata returned by the plugin.
     */
    @JvmStatic
    @Throws(AmazonPayError::class)
    fun getPaymentMetaData(amazonPayTransactionMetadataRequest: AmazonPayTransactionMetadataRequest, activity: Activity): String {
        // A missing MERCHANT_ID gives "", which skips metrics initialization. Unlike the
        // transaction path, there is no package-name fallback here.
        val merchantId = amazonPayTransactionMetadataRequest.data?.get("MERCHANT_ID")?.toString() ?: ""
        validateAndInitializeMetricsModule(merchantId, activity)
        exec.submit {
            // This reads the object's merchantId field when the task runs, not the local value. It
            // is still "" if no call has supplied a non-empty id.
            AppConfigManager().createArcusConnection(activity.applicationContext, AmazonPay.merchantId)
        }
        // The class name comes from a string resource. newInstance needs a public no-arg
        // constructor, and a new plugin instance is created on every call.
        val apaySDKPaymentMetadataRole: SDKPaymentMetadataRole = Class.forName(
            getSDKRolePlugin("ApaySDKPaymentMetadataRole", activity, "common")
        ).newInstance() as SDKPaymentMetadataRole
        return apaySDKPaymentMetadataRole.fetchPaymentMetadata(amazonPayTransactionMetadataRequest, activity)
    }

    /**
     * Starts an Amazon Pay Transaction through the browsing role plugin.
     *
     * @param amazonPayTransactionRequest The request for the transaction.
     * @param activity The caller's activity.
     * @param launchCode The request code passed on to the browsing role.
     */
    @JvmStatic
    @Throws(
        AmazonPayError::class,
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class
    )
    fun startTransaction(amazonPayTransactionRequest: AmazonPayTransactionRequest, activity: Activity, launchCode: Int) {
        // The MERCHANT_ID from the request data is used, or the package name when it is absent.
        validateAndInitializeMetricsModule(getMerchantIdForTransaction(amazonPayTransactionRequest, activity), activity)
        val apaySDKBrowsingRole: SDKBrowsingRole = Class.forName(
            getSDKRolePlugin("ApaySDKBrowsingRole", activity, "common")
        ).newInstance() as SDKBrowsingRole
        apaySDKBrowsingRole.startBrowsing(amazonPayTransactionRequest, activity, launchCode)
    }

    /**
     * Get Amazon Pay Transaction Intent from the browsing role plugin.
     *
     * @param amazonPayTransactionRequest The request for the transaction.
     * @param activity The caller's activity.
     * @return The map returned by the browsing role.
     */
    @JvmStatic
    @Throws(
        AmazonPayError::class,
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class
    )
    fun getTransactionIntent(amazonPayTransactionRequest: AmazonPayTransactionRequest, activity: Activity): Map<String, Any> {
        validateAndInitializeMetricsModule(getMerchantIdForTransaction(amazonPayTransactionRequest, activity), activity)
        val apaySDKBrowsingRole: SDKBrowsingRole = Class.forName(
            getSDKRolePlugin("ApaySDKBrowsingRole", activity, "common")
        ).newInstance() as SDKBrowsingRole
        return apaySDKBrowsingRole.getBrowsingIntent(amazonPayTransactionRequest, activity)
    }

    /**
     * Initiates Amazon Pay login/authorization to Amazon Pay.
     *
     * @param clientId The client Id provided by Amazon Pay.
     * @param codeChallenge Code Challenge generated from the Verifier.
     * @param activity The caller's activity.
     * @param launchCode The request code passed on to the auth role.
     * @param additionalAuthScopes Additional scopes to request during authorization.
     */
    @JvmStatic
    @Throws(
        AmazonPayError::class,
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class
    )
    fun startAuthorize(
        clientId: String,
        codeChallenge: String,
        activity: Activity,
        launchCode: Int,
        additionalAuthScopes: List<String>
    ) {
        // When the clientId is not blank, it stands in as the metrics merchant id.
        validateAndInitializeMetricsModule(getMerchantIdForAuthorization(clientId, activity), activity)
        val apaySDKAuthRole: SDKAuthRole = Class.forName(
            getSDKRolePlugin("ApaySDKAuthRole", activity, "auth")
        ).newInstance() as SDKAuthRole
        apaySDKAuthRole.startAuth(
            additionalAuthScopes,
            clientId,
            codeChallenge,
            activity,
            launchCode
        )
    }


    /**
     * Initiates Amazon Pay login/authorization to Amazon Pay.
     *
     * @param amazonPayAuthorizationRequest The Request for Authorization.
     * @param activity The caller's activity.
     * @return Authorization intent to be launched
     */
    @JvmStatic
    @Throws(
        AmazonPayError::class,
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class
    )
    fun getAuthorizationIntent(
        amazonPayAuthorizationRequest: AmazonPayAuthorizationRequest,
        activity: Activity
    ): Intent{
        validateAndInitializeMetricsModule(getMerchantIdForAuthorization(amazonPayAuthorizationRequest.clientId, activity), activity)
        val apaySDKAuthRole: SDKAuthRole = Class.forName(
            getSDKRolePlugin("ApaySDKAuthRole", activity, "auth")
        ).newInstance() as SDKAuthRole
        return apaySDKAuthRole.getAuthorizationIntent(
            amazonPayAuthorizationRequest,
            activity
        )
    }

    /**
     * Initiates Amazon Pay signout through the auth role plugin.
     *
     * @param clientId the clientId provided by Amazon Pay
     * @param callback An AmazonPayCallback object to notify the caller of the results.
     * @param activity The caller's activity.
     */
    @JvmStatic
    @Throws(AmazonPayError::class)
    fun signOut(clientId: String, callback: AmazonPayCallback, activity: Activity) {
        validateAndInitializeMetricsModule(getMerchantIdForAuthorization(clientId, activity), activity)
        val apaySDKAuthRole: SDKAuthRole = Class.forName(
            getSDKRolePlugin("ApaySDKAuthRole", activity, "auth")
        ).newInstance() as SDKAuthRole
        apaySDKAuthRole.signOut(clientId, activity, callback)
    }

    /**
     * Get dependency plugin implementation classes by role name and validate dependency availability
     *
     * @param roleName The role name to get the plugin implementation class.
     * @param context The caller's context.
     * @param dependencyLib plugin lib with role interface definition
     * @return The class name of the requested dependency plugin for the role
     */
    private fun getSDKRolePlugin(
        roleName: String,
        context: Context,
        dependencyLib: String
    ): String {
        // getIdentifier returns 0 when no resource exists. The lookup uses the app's own package,
        // so the plugin library must contribute a string named after the role.
        val resourceId: Int =
            context.resources.getIdentifier(roleName, "string", context.packageName)
        val roleClass = if (resourceId != 0) {
            context.getString(resourceId)
        } else {
            // A missing plugin resource becomes SDK_ERROR naming the library, instead of a
            // ClassNotFoundException.
            throw AmazonPayError(
                "SDK_ERROR",
                "Apay SDK dependency -$dependencyLib lib not found"
            )
        }
        return roleClass
    }

    /**
     * Initializes the Metrics module once, with the first non-empty merchantId.
     *
     * @param newMerchantId the merchantId provided by Amazon Pay
     * @param context The caller's context.
     */
    private fun validateAndInitializeMetricsModule(newMerchantId: String, context: Context) {
        // Only the first non-empty id initializes metrics, and later different ids are ignored. A
        // whitespace-only id passes this check but leaves the field blank, so the next non-empty
        // id initializes again.
        if (merchantId.isBlank() && newMerchantId.isNotEmpty()) {
            InstrumentUtil.initWithReset(context, newMerchantId)
            merchantId = newMerchantId
        }
    }

    /**
     * Fallback merchantId for the merchant
     *
     * @param context The caller's context.
     */
    private fun getFallbackMerchantId(context: Context): String {
        // The "UNKNOWN" value only applies if the platform returns a null package name.
        return context.packageName ?: "UNKNOWN"
    }

    /**
     * merchantId for the transaction request
     *
     * @param amazonPayTransactionRequest The request for the transaction.
     * @param context The caller's context.
     */
    private fun getMerchantIdForTransaction(amazonPayTransactionRequest: AmazonPayTransactionRequest, context: Context): String {
        // Any present value is converted with toString and used, even an empty string. The package
        // name is used only when the key is absent or null.
        return (amazonPayTransactionRequest.data?.get("MERCHANT_ID") ?: getFallbackMerchantId(context)).toString()
    }

    /**
     * merchantId for the authorization request
     *
     * @param clientId clientId provided by Amazon Pay.
     * @param context The caller's context.
     */
    private fun getMerchantIdForAuthorization(clientId: String, context: Context): String {
        // A blank clientId falls back to the package name.
        return if (clientId.isNotBlank()) clientId else getFallbackMerchantId(context)
    }
}
